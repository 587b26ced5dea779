/*
 * Renders the login form and runs the sign-in request for it. Typed values and messages live in
 * saveable state, while entrando blocks duplicate submissions and disables every input except the
 * download link. Submitting checks for blank fields, then calls ApiCuentas.entrar in a coroutine
 * tied to this composition. On success it opens the Sesion before calling alEntrar. On failure it
 * shows the result's message and marks unconfirmed accounts so the confirmation link changes its
 * label.
 */
package com.selteno.taberna.ui.cuenta

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.selteno.taberna.nucleo.Idioma
import com.selteno.taberna.nucleo.Sesion
import com.selteno.taberna.nucleo.URL_WEB_DESCARGA
import com.selteno.taberna.nucleo.red.ApiCuentas
import com.selteno.taberna.nucleo.red.CausaFallo
import com.selteno.taberna.nucleo.red.ResultadoRed
import com.selteno.taberna.nucleo.red.mensaje
import com.selteno.taberna.ui.tema.TemaSelteNo
import com.selteno.taberna.ui.tema.componentes.BotonSelteNo
import com.selteno.taberna.ui.tema.componentes.CampoTexto
import com.selteno.taberna.ui.tema.componentes.EnlaceSelteNo
import kotlinx.coroutines.launch

/**
 * Pantalla de inicio de sesión. Cuando se entra correctamente, la [Sesion] ya tiene usuario
 * y token guardados, así que basta con avisar con [alEntrar] para seguir.
 *
 * Sin [aRegistro], [aConfirmar] o [aRecuperar], sus botones avisan de que estarán disponibles
 * próximamente.
 */
@Composable
fun PantallaLogin(
    alEntrar: () -> Unit,
    modifier: Modifier = Modifier,
    aRegistro: (() -> Unit)? = null,
    aConfirmar: ((email: String) -> Unit)? = null,
    aRecuperar: ((email: String) -> Unit)? = null,
) {
    val contexto = LocalContext.current
    val tecladoEn = LocalSoftwareKeyboardController.current
    // Coroutines started here are cancelled when the screen leaves composition, which also cancels
    // any pending login request.
    val alcance = rememberCoroutineScope()

    // The field starts with Sesion.ultimoEmail. rememberSaveable keeps the typed values and messages
    // across configuration changes; entrando is not kept, since its request dies with the old
    // composition.
    var email by rememberSaveable { mutableStateOf(Sesion.ultimoEmail) }
    var contrasena by rememberSaveable { mutableStateOf("") }
    var entrando by remember { mutableStateOf(false) }
    var aviso by rememberSaveable { mutableStateOf<String?>(null) }
    var mensajeError by rememberSaveable { mutableStateOf<String?>(null) }
    var faltaConfirmar by rememberSaveable { mutableStateOf(false) }

    // Used by the optional navigation actions when their callback is null; it clears aviso so an
    // old validation message does not sit next to this one.
    fun proximamente() {
        mensajeError = Idioma.t("Disponible próximamente.")
        aviso = null
    }

    // Both the Entrar button and the password field's Go key call this, so the entrando check is
    // what stops a double tap or a repeated Go from sending two requests.
    fun intentarEntrar() {
        if (entrando) return
        tecladoEn?.hide()
        aviso = null
        mensajeError = null
        // Each attempt starts clean, so a previous NO_CONFIRMADO result does not keep the
        // confirmation label once the user retries.
        faltaConfirmar = false
        // isBlank also rejects whitespace-only input, so an email of "   " sends no request and
        // only sets aviso.
        if (email.isBlank() || contrasena.isBlank()) {
            aviso = Idioma.t("Rellena el correo y la contraseña.")
            return
        }
        entrando = true
        alcance.launch {
            when (val resultado = ApiCuentas.entrar(email, contrasena)) {
                is ResultadoRed.Exito -> {
                    // The session is opened before alEntrar, so whatever screen follows already
                    // finds the token and user stored.
                    Sesion.abrir(resultado.valor.token, resultado.valor.usuario)
                    entrando = false
                    // Clearing the password keeps it out of the saveable state once it is no
                    // longer needed.
                    contrasena = ""
                    alEntrar()
                }
                is ResultadoRed.Fallo -> {
                    entrando = false
                    aviso = resultado.mensaje()
                    // Only the NO_CONFIRMADO cause sets the flag, and any other failure leaves it
                    // false.
                    faltaConfirmar = resultado.causa == CausaFallo.NO_CONFIRMADO
                }
            }
        }
    }

    fun abrirDescarga() {
        val url = URL_WEB_DESCARGA
        if (url.isBlank()) {
            mensajeError = Idioma.t("Aún no hay página de descarga.")
            aviso = null
            return
        }
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when LocalContext is not an
        // Activity. A missing browser is caught and shown instead of crashing.
        try {
            contexto.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (_: ActivityNotFoundException) {
            mensajeError = Idioma.t("No hay ningún navegador instalado.")
        }
    }

    MarcoCuenta(
        modifier = modifier,
    ) {
    CampoTexto(
        valor = email,
        alCambiar = { email = it; aviso = null },
        etiqueta = Idioma.t("Correo"),
        habilitado = !entrando,
        tipoTeclado = KeyboardType.Email,
        accionTeclado = ImeAction.Next,
    )

    CampoTexto(
        valor = contrasena,
        alCambiar = { contrasena = it; aviso = null },
        etiqueta = Idioma.t("Contraseña"),
        habilitado = !entrando,
        esPassword = true,
        tipoTeclado = KeyboardType.Password,
        accionTeclado = ImeAction.Go,
        alPulsarAccion = ::intentarEntrar,
    )

    MensajeDeEstado(aviso, mensajeError)

    BotonSelteNo(
        texto = if (entrando) Idioma.t("Entrando…") else Idioma.t("Entrar"),
        habilitado = !entrando,
        onClick = ::intentarEntrar,
    )

    // Without aRegistro, the button falls back to proximamente().
    BotonSelteNo(
        texto = Idioma.t("Registrarse"),
        habilitado = !entrando,
        onClick = { if (aRegistro != null) aRegistro() else proximamente() },
    )

    Spacer(Modifier.height(4.dp))

    EnlaceSelteNo(
        texto = Idioma.t("¿Has olvidado tu contraseña?"),
        habilitado = !entrando,
        onClick = { aRecuperar?.invoke(email) ?: proximamente() },
    )
    EnlaceSelteNo(
        texto = if (faltaConfirmar) {
            Idioma.t("Introducir el código de confirmación")
        } else {
            Idioma.t("Confirmar cuenta con un código")
        },
        habilitado = !entrando,
        onClick = { aConfirmar?.invoke(email) ?: proximamente() },
    )

    // Siempre habilitado, también mientras se está entrando.
    EnlaceSelteNo(
        texto = Idioma.t("⬇ descargar la última versión"),
        onClick = { abrirDescarga() },
        modifier = Modifier.padding(top = 4.dp),
    )
    }
}

// --- Vistas previas ---

@Preview(name = "Login · vertical")
@Composable
private fun VistaPreviaLoginVertical() {
    // Only alEntrar is passed, so the optional actions in the preview fall back to proximamente.
    TemaSelteNo { PantallaLogin(alEntrar = {}) }
}

@Preview(name = "Login · horizontal")
@Composable
private fun VistaPreviaLoginHorizontal() {
    TemaSelteNo { PantallaLogin(alEntrar = {}) }
}
