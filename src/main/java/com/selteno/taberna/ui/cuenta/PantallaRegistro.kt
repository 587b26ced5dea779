/*
 * Renders the sign-up form inside MarcoCuenta, checks the three fields locally and only then calls
 * ApiCuentas.registrar from a coroutine tied to the composition. Field text and the error message
 * are kept with rememberSaveable. While the request runs, the busy flag turns off every field, the
 * submit button and the back link. The local checks run in order and stop at the first failure, so
 * only one error shows at a time, and typing in any field clears it. A themed preview closes the
 * file.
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

/**
 * Formulario de creación de cuenta.
 *
 * Si el registro sale bien, devuelve el correo (sin espacios alrededor) a
 * [alRegistrar].
 *
 * --- Atajos ---------------------------------------------------------------
 * * Enter en el campo de repetir contraseña ⇒ [ImeAction.Go].
 */
@Composable
fun PantallaRegistro(
    alRegistrar: (correo: String) -> Unit,
    alVolver: () -> Unit,
    modifier: Modifier = Modifier,
    emailInicial: String = "",
) {
    val colores = SelteNo.colores
    val tipografia = SelteNo.tipos
    val teclado = LocalSoftwareKeyboardController.current
    val alcance = rememberCoroutineScope()

    // emailInicial only seeds the field the first time; after that the saved value wins, and later
    // changes to the parameter are ignored because rememberSaveable has no keys here.
    var email by rememberSaveable { mutableStateOf(emailInicial) }
    var password by rememberSaveable { mutableStateOf("") }
    var repetir by rememberSaveable { mutableStateOf("") }
    // Not saved: the launched call dies with the old composition, so after a rotation mid-request
    // the fields are enabled again.
    var trabajando by remember { mutableStateOf(false) }
    var error by rememberSaveable { mutableStateOf<String?>(null) }

    // The early return blocks a second submission while one is in flight, whether it comes from
    // the button or from the keyboard's Go action.
    fun intentarRegistrar() {
        if (trabajando) return
        teclado?.hide()
        error = null

        // isBlank treats a value made only of spaces as empty.
        if (email.isBlank() || password.isBlank() || repetir.isBlank()) {
            error = Idioma.t("Rellena todos los campos.")
            return
        }
        if ('@' !in email || email.substringAfter('@').length < 3) {
            error = Idioma.t("Ese correo no es válido.")
            return
        }
        if (password != repetir) {
            error = Idioma.t("Las dos contraseñas no coinciden.")
            return
        }

        // The flag is set before launching, so a second tap in the same frame already hits the
        // guard at the top.
        trabajando = true
        alcance.launch {
            when (val r = ApiCuentas.registrar(email, password)) {
                is ResultadoRed.Exito -> {
                    // Both branches clear the busy flag. Only success wipes the passwords, so
                    // after a failure the user can retry without retyping them.
                    trabajando = false
                    password = ""
                    repetir = ""
                    // The email handed to alRegistrar is trimmed, but the request above sent it
                    // exactly as typed.
                    alRegistrar(email.trim())
                }

                is ResultadoRed.Fallo -> {
                    trabajando = false
                    // mensaje() turns the failure into the text shown by MensajeDeEstado below.
                    error = r.mensaje()
                }
            }
        }
    }

    MarcoCuenta(modifier) {
        Text(
            text = Idioma.t("Crear una cuenta"),
            style = tipografia.subtitulo,
            color = colores.texto,
            textAlign = TextAlign.Center,
        )

        CampoTexto(
            valor = email,
            alCambiar = {
                email = it
                error = null
            },
            etiqueta = Idioma.t("Correo"),
            habilitado = !trabajando,
            tipoTeclado = KeyboardType.Email,
        )
        CampoTexto(
            valor = password,
            alCambiar = {
                password = it
                error = null
            },
            etiqueta = Idioma.t("Contraseña"),
            habilitado = !trabajando,
            esPassword = true,
            tipoTeclado = KeyboardType.Password,
        )
        CampoTexto(
            valor = repetir,
            alCambiar = {
                repetir = it
                error = null
            },
            etiqueta = Idioma.t("Repite la contraseña"),
            habilitado = !trabajando,
            esPassword = true,
            tipoTeclado = KeyboardType.Password,
            accionTeclado = ImeAction.Go,
            alPulsarAccion = { intentarRegistrar() },
        )

        MensajeDeEstado(error, null)

        BotonSelteNo(
            texto = if (trabajando) Idioma.t("Creando…") else Idioma.t("Registrarse"),
            onClick = { intentarRegistrar() },
            habilitado = !trabajando,
        )

        Spacer(modifier = Modifier.height(4.dp))

        EnlaceSelteNo(
            texto = Idioma.t("Volver"),
            onClick = alVolver,
            habilitado = !trabajando,
        )
    }
}

/**
 * The preview uses an empty starting email and no-op callbacks, so submitting in it does nothing
 * visible beyond validation.
 */
@Preview(showBackground = true, backgroundColor = 0xFFF5F1E6)
@Composable
private fun VistaPreviaRegistro() {
    TemaSelteNo {
        PantallaRegistro(alRegistrar = {}, alVolver = {})
    }
}
