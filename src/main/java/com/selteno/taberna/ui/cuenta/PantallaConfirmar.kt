/*
 * Screen that collects an email and a verification code, checks both locally and sends them to
 * ApiCuentas.confirmar, calling alConfirmar on success or showing the failure text otherwise. A
 * second action asks ApiCuentas.reenviarConfirmacion for a new code and shows a notice when that
 * request succeeds. Both actions share the trabajando flag, which drops repeated taps and disables
 * every field, button and link until the request answers. Each action clears error and aviso
 * before it starts, so only the latest outcome is shown.
 */
package com.selteno.taberna.ui.cuenta

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.selteno.taberna.nucleo.Idioma
import com.selteno.taberna.nucleo.red.ApiCuentas
import com.selteno.taberna.nucleo.red.ResultadoRed
import com.selteno.taberna.nucleo.red.mensaje
import com.selteno.taberna.ui.tema.SelteNo
import com.selteno.taberna.ui.tema.TemaSelteNo
import com.selteno.taberna.ui.tema.componentes.BotonSelteNo
import com.selteno.taberna.ui.tema.componentes.CampoTexto
import com.selteno.taberna.ui.tema.componentes.EnlaceSelteNo

import kotlinx.coroutines.launch

/** Los códigos de verificación tienen 6 dígitos. */
internal const val LARGO_CODIGO = 6

// ── Confirmar cuenta: código de 6 dígitos del correo ─────────────────────────

/**
 * Confirmación de la cuenta con el código recibido por correo. [emailInicial]
 * rellena de entrada el campo del correo. Lleva también el reenvío del código.
 */
@Composable
fun PantallaConfirmar(
    alConfirmar: () -> Unit,
    alVolver: () -> Unit,
    modifier: Modifier = Modifier,
    emailInicial: String = "",
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    val teclado = LocalSoftwareKeyboardController.current
    // Requests run in this composition-bound scope, so they are cancelled when the screen leaves
    // composition.
    val alcance = rememberCoroutineScope()

    // The entered values and messages survive recreation. The working flag does not: its request
    // dies with the old composition, so after a rotation mid-request the screen is usable again.
    var email by rememberSaveable { mutableStateOf(emailInicial) }
    var codigo by rememberSaveable { mutableStateOf("") }
    var trabajando by remember { mutableStateOf(false) }
    var error by rememberSaveable { mutableStateOf<String?>(null) }
    var aviso by rememberSaveable { mutableStateOf<String?>(null) }

    // Validation runs before any request: blank email or code gives one message, and a trimmed
    // code not exactly LARGO_CODIGO long gives another. Because the code field already keeps only
    // digits, typing "12a345" leaves "12345", length 5, which is rejected here.
    fun intentarConfirmar() {
        if (trabajando) return
        // The keyboard is hidden even when validation then fails.
        teclado?.hide()
        error = null
        aviso = null
        if (email.isBlank() || codigo.isBlank()) {
            error = Idioma.t("Escribe el correo y el código.")
            return
        }
        if (codigo.trim().length != LARGO_CODIGO) {
            error = Idioma.t("El código tiene 6 dígitos.")
            return
        }

        // Set before launching, so a second tap arriving before the coroutine runs hits the guard
        // at the top.
        trabajando = true
        alcance.launch {
            // Both result kinds reset trabajando; on Exito this happens before alConfirmar, so the
            // screen stays usable if the callback does not navigate away.
            when (val resultado = ApiCuentas.confirmar(email, codigo)) {
                is ResultadoRed.Exito -> {
                    trabajando = false
                    alConfirmar()
                }
                is ResultadoRed.Fallo -> {
                    trabajando = false
                    error = resultado.mensaje()
                }
            }
        }
    }

    // Resending needs only the email, yet a blank email shows the same message that confirming
    // uses for a missing email or code.
    fun reenviar() {
        if (trabajando) return
        error = null
        aviso = null
        if (email.isBlank()) {
            error = Idioma.t("Escribe el correo y el código.")
            return
        }

        trabajando = true
        alcance.launch {
            when (val resultado = ApiCuentas.reenviarConfirmacion(email)) {
                is ResultadoRed.Exito -> {
                    trabajando = false
                    // This conditional notice is shown for every Exito result.
                    aviso = Idioma.t(
                        "Si esa cuenta está sin confirmar, le hemos mandado un código nuevo.",
                    )
                }
                is ResultadoRed.Fallo -> {
                    trabajando = false
                    error = resultado.mensaje()
                }
            }
        }
    }

    MarcoCuenta(modifier) {
        Text(
            text = Idioma.t("Confirmar la cuenta"),
            style = tipos.subtitulo,
            color = colores.texto,
            textAlign = TextAlign.Center,
        )
        Text(
            text = Idioma.t("Escribe el código de 6 dígitos que has recibido. Caduca a la media hora."),
            style = tipos.cuerpoPequeno,
            color = colores.textoSecundario,
            textAlign = TextAlign.Center,
        )

        CampoTexto(
            valor = email,
            alCambiar = { email = it; error = null },
            etiqueta = Idioma.t("Correo"),
            habilitado = !trabajando,
            tipoTeclado = KeyboardType.Email,
        )
        CampoTexto(
            valor = codigo,
            alCambiar = { codigo = it.filter(Char::isDigit).take(LARGO_CODIGO); error = null },
            etiqueta = Idioma.t("Código"),
            habilitado = !trabajando,
            tipoTeclado = KeyboardType.NumberPassword,
            accionTeclado = ImeAction.Go,
            alPulsarAccion = { intentarConfirmar() },
        )

        MensajeDeEstado(error = error, aviso = aviso)

        BotonSelteNo(
            texto = Idioma.t(if (trabajando) "Comprobando…" else "Confirmar"),
            onClick = { intentarConfirmar() },
            habilitado = !trabajando,
        )
        Spacer(Modifier.height(4.dp))
        EnlaceSelteNo(
            texto = Idioma.t("Enviar otro código"),
            onClick = { reenviar() },
            habilitado = !trabajando,
        )
        // Going back is disabled during a request as well, so the only way out before it answers
        // is the request finishing.
        EnlaceSelteNo(
            texto = Idioma.t("Volver"),
            onClick = alVolver,
            habilitado = !trabajando,
        )
    }
}

@Preview
@Composable
private fun VistaPreviaConfirmar() {
    TemaSelteNo {
        // The preview uses no-op callbacks and the default empty email.
        PantallaConfirmar(alConfirmar = {}, alVolver = {})
    }
}
