/*
 * Runs the account flows through MainActivity and the local server. It covers sign-in errors,
 * registration checks, confirmation codes read from the server's mailbox, password recovery,
 * screen recreation during a held request, the download link, audio and sign-out in the menu,
 * navigation, and enabling pending accounts as superuser. Accounts are prepared through ApiCuentas
 * before launch, and each activity is closed afterwards.
 */
package com.selteno.taberna

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.selteno.taberna.Entorno.entrar
import com.selteno.taberna.Entorno.escribir
import com.selteno.taberna.Entorno.esperarTexto
import com.selteno.taberna.Entorno.pulsar
import com.selteno.taberna.nucleo.Ajustes
import com.selteno.taberna.nucleo.Sesion
import com.selteno.taberna.nucleo.red.ApiCuentas
import com.selteno.taberna.nucleo.red.CausaFallo
import com.selteno.taberna.nucleo.red.ResultadoRed
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Los trabajos de cuentas y menús, desde MainActivity contra el sustituto del servidor. */
@RunWith(RobolectricTestRunner::class)
class CuentasTest {
    @get:Rule
    val regla = createEmptyComposeRule()

    @After
    fun cerrar() = Entorno.cerrar()

    /**
     * True when no node has exactly this text. Fetching the whole list avoids the assertion that a
     * single-node lookup throws when nothing is found.
     */
    private fun ausente(texto: String) = regla.onAllNodesWithText(texto).fetchSemanticsNodes().isEmpty()

    @Test
    fun entrarAvisaDeCamposVaciosCredencialesYCuentaSinConfirmar() {
        // Registered but never confirmed, so the account exists yet cannot sign in.
        runBlocking { ApiCuentas.registrar("pendiente@taberna.example", "secreta1") }
        Entorno.cuentaConfirmada("ana@taberna.example")
        Entorno.arrancar()
        // The first tap opens the form. After that, the first node with the text is clicked
        // directly, not through pulsar, starting with both fields empty.
        regla.pulsar("ENTRAR")
        regla.onAllNodesWithText("ENTRAR")[0].performClick()
        regla.esperarTexto("Rellena el correo y la contraseña.")

        regla.escribir("Correo", "ana@taberna.example")
        regla.escribir("Contraseña", "mala")
        regla.onAllNodesWithText("ENTRAR")[0].performClick()
        regla.esperarTexto("Correo o contraseña incorrectos.")

        regla.escribir("Correo", "pendiente@taberna.example")
        regla.escribir("Contraseña", "secreta1")
        regla.onAllNodesWithText("ENTRAR")[0].performClick()
        // An unconfirmed account is told to use the six-digit code and is offered the way to enter
        // it.
        regla.esperarTexto("Esta cuenta aún no está confirmada. Usa el código de 6 dígitos.")
        regla.esperarTexto("Introducir el código de confirmación")
    }

    @Test
    fun entrarBienLlevaAlMenuConElNombre() {
        Entorno.cuentaConfirmada("bruno@taberna.example")
        Entorno.arrancar()
        regla.entrar("bruno@taberna.example")
        regla.esperarTexto("Bienvenido, bruno")
    }

    @Test
    fun registrarseCompruebaLosCamposYLlevaAConfirmarConElCorreo() {
        // A taken address makes the duplicate-email message reachable.
        Entorno.cuentaConfirmada("ocupado@taberna.example")
        Entorno.arrancar()
        regla.pulsar("ENTRAR")
        regla.pulsar("REGISTRARSE")
        regla.esperarTexto("Crear una cuenta")
        // Each submission corrects one field, walking through the messages in turn: empty fields,
        // invalid email, mismatched passwords, then an email that already has an account.
        regla.pulsar("REGISTRARSE")
        regla.esperarTexto("Rellena todos los campos.")
        regla.escribir("Correo", "sinarroba")
        regla.escribir("Contraseña", "clave1")
        regla.escribir("Repite la contraseña", "clave2")
        regla.pulsar("REGISTRARSE")
        regla.esperarTexto("Ese correo no es válido.")
        regla.escribir("Correo", "ocupado@taberna.example")
        regla.pulsar("REGISTRARSE")
        regla.esperarTexto("Las dos contraseñas no coinciden.")
        regla.escribir("Repite la contraseña", "clave1")
        regla.pulsar("REGISTRARSE")
        regla.esperarTexto("Ese correo ya tiene cuenta.")

        regla.escribir("Correo", "nueva@taberna.example")
        regla.pulsar("REGISTRARSE")
        // With a free address, registration leads to the confirmation screen, which names that
        // address.
        regla.esperarTexto("Confirmar la cuenta")
        regla.esperarTexto("nueva@taberna.example")
    }

    @Test
    fun confirmarConElCodigoYReenviarOtro() {
        runBlocking { ApiCuentas.registrar("carla@taberna.example", "secreta1") }
        Entorno.arrancar()
        regla.pulsar("ENTRAR")
        regla.escribir("Correo", "carla@taberna.example")
        regla.pulsar("Confirmar cuenta con un código")
        regla.esperarTexto("Confirmar la cuenta")
        // The code is read from the mailbox only after the resend, so the test types whatever the
        // mailbox holds at that point.
        regla.pulsar("Enviar otro código")
        regla.esperarTexto("Si esa cuenta está sin confirmar, le hemos mandado un código nuevo.")
        regla.escribir("Código", Entorno.servidor.buzon.getValue("carla@taberna.example"))
        regla.pulsar("CONFIRMAR")
        // A successful sign-in, which waits for the menu, proves the confirmation took effect.
        regla.entrar("carla@taberna.example")
    }

    @Test
    fun recuperarLaContrasenaEnDosPasosYEntrarConLaNueva() {
        Entorno.cuentaConfirmada("dario@taberna.example", "vieja1")
        Entorno.arrancar()
        regla.pulsar("ENTRAR")
        regla.escribir("Correo", "dario@taberna.example")
        regla.pulsar("¿Has olvidado tu contraseña?")
        regla.pulsar("ENVIARME UN CÓDIGO")
        regla.esperarTexto("Si ese correo tiene cuenta, le hemos mandado un código.")
        regla.escribir("Código", Entorno.servidor.buzon.getValue("dario@taberna.example"))
        regla.escribir("Contraseña nueva", "nueva1")
        regla.escribir("Repite la contraseña", "nueva1")
        regla.pulsar("GUARDAR LA CONTRASEÑA")
        // Saving returns to the sign-in form, recognised by its recovery link, and from there only
        // the new password is used.
        regla.esperarTexto("¿Has olvidado tu contraseña?")
        regla.escribir("Correo", "dario@taberna.example")
        regla.escribir("Contraseña", "nueva1")
        regla.onAllNodesWithText("ENTRAR")[0].performClick()
        regla.esperarTexto("Bienvenido, dario")
    }

    @Test
    fun girarLaPantallaAMediaPeticionNoLaDejaBloqueada() {
        val escenario = Entorno.arrancar()
        // Pulsa [boton] y recrea la actividad con su petición en vuelo, cuya respuesta llega después;
        // [siguiente] ha de atender en la pantalla nueva.
        fun girarAMedias(soltar: () -> Unit, boton: String, ocupado: String, siguiente: String) {
            regla.pulsar(boton)
            regla.esperarTexto(ocupado)
            // Recreating the activity while the request is held stands for a rotation. soltar then
            // lets that request end with a 503, and pulsar waits up to 15 s for the next control
            // to be enabled. A screen left stuck as busy therefore fails here.
            escenario.recreate()
            soltar()
            regla.pulsar(siguiente)
        }
        // This account does not exist yet. Inside the slow block every request ends in a 503
        // anyway, and the account is created only afterwards.
        regla.pulsar("ENTRAR")
        regla.escribir("Correo", "ines@taberna.example")
        regla.escribir("Contraseña", "secreta1")
        // Four flows are interrupted in turn: sign-in, registration, confirmation and recovery.
        // Each ends by reaching a control on the recreated screen.
        Entorno.conServidorLento { soltar ->
            girarAMedias(soltar, "ENTRAR", "ENTRANDO…", "REGISTRARSE")
            regla.escribir("Correo", "rota@taberna.example")
            regla.escribir("Contraseña", "secreta1")
            regla.escribir("Repite la contraseña", "secreta1")
            girarAMedias(soltar, "REGISTRARSE", "CREANDO…", "Volver")
            regla.pulsar("Confirmar cuenta con un código")
            regla.escribir("Correo", "rota@taberna.example")
            regla.escribir("Código", "123456")
            girarAMedias(soltar, "CONFIRMAR", "COMPROBANDO…", "Volver")
            regla.pulsar("¿Has olvidado tu contraseña?")
            regla.escribir("Correo", "rota@taberna.example")
            girarAMedias(soltar, "ENVIARME UN CÓDIGO", "ENVIANDO…", "Volver")
        }
        // With the normal server back, the account is confirmed now, so signing in on the
        // recreated activity must work.
        Entorno.cuentaConfirmada("ines@taberna.example")
        regla.escribir("Correo", "ines@taberna.example")
        regla.escribir("Contraseña", "secreta1")
        regla.pulsar("ENTRAR")
        regla.esperarTexto("Bienvenido, ines")
        // The sign-out button keeps its label while busy, so one text serves as the button, the
        // busy marker and the next target. The sign-in form must then appear while still inside
        // the slow block.
        Entorno.conServidorLento { soltar ->
            girarAMedias(soltar, "CERRAR SESIÓN", "CERRAR SESIÓN", "CERRAR SESIÓN")
            regla.esperarTexto("¿Has olvidado tu contraseña?")
        }
    }

    @Test
    fun elEnlaceDeDescargaAbreElNavegador() {
        Entorno.arrancar()
        regla.pulsar("ENTRAR")
        regla.pulsar("⬇ descargar la última versión")
        // Robolectric records started activities instead of opening them. The next one is read
        // from the application's shadow and must be a view intent for the download address.
        val intent = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://descargas.example", intent.dataString)
    }

    @Test
    fun elMenuGuardaElAudioAvisaDeLoPendienteYCierraSesion() {
        Entorno.cuentaConfirmada("elena@taberna.example")
        Entorno.arrancar()
        regla.entrar("elena@taberna.example")
        // A regular account never sees the superuser button.
        assertTrue(ausente("👁 SUPERUSER"))
        regla.pulsar("CREAR HOST")
        regla.esperarTexto("Disponible próximamente.")
        regla.pulsar("🔊")
        regla.esperarTexto("🔇")
        // Kept so that, after sign-out, the test can ask the server whether the token still works.
        val token = Sesion.token!!

        // Reinicio: el audio sigue apagado y la sesión guardada lleva directa al menú.
        Entorno.arrancar()
        // The relaunch clears in-memory state, so the muted icon and Ajustes.audio being false
        // show that the setting was persisted.
        regla.esperarTexto("🔇")
        assertFalse(Ajustes.audio)

        regla.pulsar("CERRAR SESIÓN")
        regla.esperarTexto("¿Has olvidado tu contraseña?")
        val yo = runBlocking { ApiCuentas.yo(token) }
        // The old token now fails with SESION_CADUCADA, so sign-out reached the server rather than
        // only forgetting the token locally.
        assertEquals(CausaFallo.SESION_CADUCADA, (yo as ResultadoRed.Fallo).causa)
    }

    @Test
    fun elMenuDePersonajesNavega() {
        Entorno.cuentaConfirmada("fede@taberna.example")
        val escenario = Entorno.arrancar()
        regla.entrar("fede@taberna.example")
        regla.pulsar("PERSONAJES")
        regla.esperarTexto("Tu compañía de aventureros")
        regla.pulsar("PERSONAJE ALEATORIO")
        regla.esperarTexto("Disponible próximamente.")
        regla.pulsar("CARGAR PERSONAJE")
        regla.esperarTexto("Tus fichas guardadas")
        regla.pulsar("Volver")
        // The first Volver goes from the saved sheets back to the companions screen, and the
        // second returns to the main menu.
        regla.pulsar("Volver")
        regla.esperarTexto("Bienvenido, fede")

        // El botón atrás del sistema también vuelve al menú principal.
        regla.pulsar("PERSONAJES")
        regla.esperarTexto("Tu compañía de aventureros")
        // Sends system back through the dispatcher. The test waits for the companions title to
        // disappear before looking for the greeting.
        escenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        regla.waitUntil(15_000) { ausente("Tu compañía de aventureros") }
        regla.esperarTexto("Bienvenido, fede")
    }

    @Test
    fun elSuperusuarioHabilitaUnaCuentaPendiente() {
        // Entorno lists this address as superuser in a system property before the server is
        // created.
        Entorno.cuentaConfirmada(Entorno.SUPERUSUARIO)
        runBlocking { ApiCuentas.registrar("gema@taberna.example", "secreta1") }
        Entorno.arrancar()
        regla.entrar(Entorno.SUPERUSUARIO)
        regla.pulsar("👁 SUPERUSER")
        regla.esperarTexto("gema@taberna.example")
        // Registered after the list loaded, so it only shows up once the list is refreshed.
        runBlocking { ApiCuentas.registrar("hugo@taberna.example", "secreta1") }
        regla.pulsar("Actualizar la lista")
        regla.esperarTexto("hugo@taberna.example")
        regla.onAllNodesWithText("HABILITAR")[0].performClick()
        // The message naming the earlier account shows that the first enable button belonged to
        // it.
        regla.esperarTexto("Cuenta habilitada: gema@taberna.example")
        val entrada = runBlocking { ApiCuentas.entrar("gema@taberna.example", "secreta1") }
        // The enabled account can now sign in without ever entering a code.
        assertTrue(entrada is ResultadoRed.Exito)
    }
}
