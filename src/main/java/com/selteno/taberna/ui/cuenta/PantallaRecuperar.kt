/*
 * A two-step password recovery screen that keeps every piece of its state in MutableState holders
 * and passes them to pedirCodigo and fijarPassword. Each of those functions checks the input,
 * hides the keyboard, sets ocupado and launches its network call on the screen's coroutine scope.
 * A successful code request sets paso to FIJAR_PASSWORD, which shows the code and password fields.
 * A successful reset clears the typed passwords and calls alTerminar. While ocupado is true, each
 * field, button and link is disabled.
 */
package com.selteno.taberna.ui.cuenta

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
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
import com.selteno.taberna.ui.tema.componentes.FondoSelteNo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Recuperar la contraseña en dos pasos dentro de la misma pantalla: primero se pide el
 * código al correo; luego, el código más la contraseña nueva.
 */
@Composable
fun PantallaRecuperar(
    alTerminar: () -> Unit,
    alVolver: () -> Unit,
    modifier: Modifier = Modifier,
    emailInicial: String = "",
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    val teclado = LocalSoftwareKeyboardController.current
    // The scope is tied to this composition, so leaving the screen cancels a request in flight,
    // and its result never writes to the state.
    val alcance = rememberCoroutineScope()

    // Every field but ocupado survives rotation and process recreation, so the current step and
    // what was typed come back together; a request in flight dies with the old composition.
    val paso = rememberSaveable { mutableStateOf(Paso.PEDIR_CODIGO) }
    val email = rememberSaveable { mutableStateOf(emailInicial) }
    val codigo = rememberSaveable { mutableStateOf("") }
    val password = rememberSaveable { mutableStateOf("") }
    val repeticion = rememberSaveable { mutableStateOf("") }
    // This is the lock checked first by both actions. It starts false again after recreation, so
    // the buttons come back enabled.
    val ocupado = remember { mutableStateOf(false) }
    // Typing in any field clears error but not aviso, so the notice that the code was sent stays
    // visible while the user fills in step two.
    val error = rememberSaveable { mutableStateOf<String?>(null) }
    val aviso = rememberSaveable { mutableStateOf<String?>(null) }

    MarcoCuenta(modifier = modifier) {
        Text(
            text = Idioma.t("Recuperar la contraseña"),
            style = tipos.subtitulo,
            color = colores.texto,
            textAlign = TextAlign.Center,
        )

        // El correo: solo se edita en el primer paso, y confirmar con el teclado pide el código.
        CampoTexto(
            valor = email.value,
            alCambiar = {
                email.value = it
                error.value = null
            },
            etiqueta = Idioma.t("Correo"),
            habilitado = !ocupado.value && paso.value == Paso.PEDIR_CODIGO,
            tipoTeclado = KeyboardType.Email,
            accionTeclado = ImeAction.Go,
            alPulsarAccion = {
                if (paso.value == Paso.PEDIR_CODIGO) {
                    // The Go key only requests a code in step one. In step two the email field is
                    // disabled anyway.
                    pedirCodigo(teclado, alcance, ocupado, aviso, error, email, paso)
                }
            },
        )

        // Los datos del paso dos: el código del correo y la contraseña nueva.
        if (paso.value == Paso.FIJAR_PASSWORD) {
            // Pasted or typed text is reduced to digits and cut to LARGO_CODIGO characters; for
            // example, "12-34" becomes "1234" when that length allows it.
            CampoTexto(
                valor = codigo.value,
                alCambiar = {
                    codigo.value = it.filter { c -> c.isDigit() }.take(LARGO_CODIGO)
                    error.value = null
                },
                etiqueta = Idioma.t("Código"),
                habilitado = !ocupado.value,
                tipoTeclado = KeyboardType.NumberPassword,
            )
            CampoTexto(
                valor = password.value,
                alCambiar = {
                    password.value = it
                    error.value = null
                },
                etiqueta = Idioma.t("Contraseña nueva"),
                habilitado = !ocupado.value,
                esPassword = true,
                tipoTeclado = KeyboardType.Password,
            )
            // Go on the last field submits the same way as the save button, so both paths pass the
            // same checks.
            CampoTexto(
                valor = repeticion.value,
                alCambiar = {
                    repeticion.value = it
                    error.value = null
                },
                etiqueta = Idioma.t("Repite la contraseña"),
                habilitado = !ocupado.value,
                esPassword = true,
                tipoTeclado = KeyboardType.Password,
                accionTeclado = ImeAction.Go,
                alPulsarAccion = {
                    fijarPassword(
                        teclado, alcance, ocupado, aviso, error,
                        codigo, password, repeticion, alTerminar, email,
                    )
                },
            )
        }

        // error and aviso are handed over together. Both actions reset both to null before
        // checking input, so an old message never outlives a new attempt.
        MensajeDeEstado(error.value, aviso.value)

        // One primary button swaps with the step, and its label switches to a progress wording
        // while ocupado is true.
        if (paso.value == Paso.PEDIR_CODIGO) {
            BotonSelteNo(
                texto = Idioma.t(if (ocupado.value) "Enviando…" else "Enviarme un código"),
                onClick = {
                    pedirCodigo(teclado, alcance, ocupado, aviso, error, email, paso)
                },
                habilitado = !ocupado.value,
            )
        } else {
            BotonSelteNo(
                texto = Idioma.t(if (ocupado.value) "Guardando…" else "Guardar la contraseña"),
                onClick = {
                    fijarPassword(
                        teclado, alcance, ocupado, aviso, error,
                        codigo, password, repeticion, alTerminar, email,
                    )
                },
                habilitado = !ocupado.value,
            )
            // The link below keeps the email and the typed passwords but drops the code. The email
            // field becomes editable again because its enabled flag depends on paso.
            Spacer(Modifier.height(4.dp))
            // Vuelve al primer paso para pedir el código con otro correo.
            EnlaceSelteNo(
                texto = Idioma.t("Usar otro correo"),
                onClick = {
                    paso.value = Paso.PEDIR_CODIGO
                    codigo.value = ""
                    aviso.value = null
                    error.value = null
                },
                habilitado = !ocupado.value,
            )
        }

        Spacer(Modifier.height(4.dp))
        // Going back is also blocked while a request runs, so a result can't arrive for a screen
        // the user has already left.
        EnlaceSelteNo(
            texto = Idioma.t("Volver"),
            onClick = alVolver,
            habilitado = !ocupado.value,
        )
    }
}

/**
 * El primer paso: pedir que se mande el código al correo. Si va bien, se pasa al segundo
 * paso con un aviso; si falla, se muestra el error.
 */
private fun pedirCodigo(
    teclado: SoftwareKeyboardController?,
    alcance: CoroutineScope,
    ocupado: MutableState<Boolean>,
    aviso: MutableState<String?>,
    error: MutableState<String?>,
    email: MutableState<String>,
    paso: MutableState<Paso>,
) {
    // This catches a second tap or Go press that lands before recomposition has disabled the
    // controls.
    if (ocupado.value) return
    teclado?.hide()
    error.value = null
    aviso.value = null

    // Only blank input is rejected here, including whitespace-only text. Any other check of the
    // address is left to the server response.
    if (email.value.isBlank()) {
        error.value = Idioma.t("Escribe tu correo.")
        return
    }

    // Setting the flag before launch makes a second call in the same frame return at the guard
    // above.
    ocupado.value = true
    alcance.launch {
        when (val resultado = ApiCuentas.pedirCodigoDeRecuperacion(email.value)) {
            is ResultadoRed.Exito -> {
                ocupado.value = false
                // The notice does not say whether an account exists; it only tells the user to
                // check their mail.
                paso.value = Paso.FIJAR_PASSWORD
                aviso.value = Idioma.t(
                    "Si ese correo tiene cuenta, le hemos mandado un código.",
                )
            }
            is ResultadoRed.Fallo -> {
                ocupado.value = false
                // On failure the step stays at PEDIR_CODIGO, so the user can correct the email and
                // try again.
                error.value = resultado.mensaje()
            }
        }
    }
}

/**
 * El segundo paso: el código más la contraseña nueva. Si va bien, se vacían las
 * contraseñas tecleadas y se termina.
 */
private fun fijarPassword(
    teclado: SoftwareKeyboardController?,
    alcance: CoroutineScope,
    ocupado: MutableState<Boolean>,
    aviso: MutableState<String?>,
    error: MutableState<String?>,
    codigo: MutableState<String>,
    password: MutableState<String>,
    repeticion: MutableState<String>,
    alTerminar: () -> Unit,
    email: MutableState<String>,
) {
    // This is the same double-submit guard as in pedirCodigo.
    if (ocupado.value) return
    teclado?.hide()
    error.value = null
    aviso.value = null

    // Blank fields are checked before the match. For example, password "abc" with an empty repeat
    // passes this check and then fails the next one with the mismatch message.
    if (codigo.value.isBlank() || password.value.isBlank()) {
        error.value = Idioma.t("Escribe el código y la contraseña nueva.")
        return
    }
    // This is an exact string comparison, so case and trailing spaces count.
    if (password.value != repeticion.value) {
        error.value = Idioma.t("Las dos contraseñas no coinciden.")
        return
    }

    ocupado.value = true
    alcance.launch {
        // The email comes from step one and can't change during this step because its field is
        // disabled.
        when (
            val resultado = ApiCuentas.restablecer(email.value, codigo.value, password.value)
        ) {
            is ResultadoRed.Exito -> {
                // ocupado is cleared before alTerminar, so the screen is not left locked if it
                // stays on display.
                ocupado.value = false
                // Las contraseñas tecleadas no se quedan en el estado de la pantalla.
                password.value = ""
                repeticion.value = ""
                alTerminar()
            }
            is ResultadoRed.Fallo -> {
                ocupado.value = false
                // On failure the code and both passwords are kept, so the user can fix one value
                // and retry.
                error.value = resultado.mensaje()
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun VistaPreviaRecuperar() {
    // The preview wraps the screen in the app theme and background, with callbacks that do nothing
    // and the default empty email.
    TemaSelteNo { FondoSelteNo { PantallaRecuperar(alTerminar = {}, alVolver = {}) } }
}
