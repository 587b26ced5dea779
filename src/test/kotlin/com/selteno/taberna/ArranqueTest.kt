/*
 * Drives MainActivity under Robolectric against the local server that Entorno starts, and checks
 * where startup lands. With no session it reaches the entry screen with its images drawn, and with
 * a live stored session it goes straight to the menu. With a token the server rejects, it stays on
 * the entry screen and the session is cleared. Entorno.cerrar closes the activity after each test.
 */
package com.selteno.taberna

import android.graphics.BitmapFactory
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.selteno.taberna.Entorno.esperarTexto
import com.selteno.taberna.nucleo.Sesion
import com.selteno.taberna.nucleo.red.ApiCuentas
import com.selteno.taberna.nucleo.red.ResultadoRed
import com.selteno.taberna.nucleo.red.UsuarioSelteNo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes the screenshot contain real drawn pixels, which the first test
 * samples.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ArranqueTest {
    @get:Rule
    val regla = createEmptyComposeRule()

    @After
    fun cerrar() = Entorno.cerrar()

    /** Deja guardada una sesión con ese token, como la dejó un arranque anterior. */
    private fun guardarSesion(token: String, usuario: UsuarioSelteNo) {
        // In-memory objects are reset before the session is stored. Entorno.arrancar resets them
        // again on launch, so the session can only come back from what Sesion persisted.
        Entorno.reiniciarProceso()
        Sesion.inicializar(ApplicationProvider.getApplicationContext())
        Sesion.abrir(token, usuario)
    }

    @Test
    fun laIntroDaPasoALaPantallaDeArranqueConSusImagenes() {
        val escenario = Entorno.arrancar()
        regla.esperarTexto("ENTRAR")
        // Reads the saved PNG back into a bitmap so its pixels can be checked.
        val pantalla = Entorno.capturar(escenario, "arranque.png").readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // El logo (oro) y la placa del botón (bronce) se ven sobre el fondo oscuro.
        val colores = (0 until pantalla.height step 8).flatMap { y -> (0 until pantalla.width step 8).map { x -> pantalla.getPixel(x, y) } }
        // Samples every eighth pixel in both directions and needs at least one exact match for
        // each of two colours. Any blending or scaling that shifts those values makes the test
        // fail.
        assertNotEquals(0, colores.count { it == 0xFFE8B94A.toInt() })
        assertNotEquals(0, colores.count { it == 0xFF7A4E24.toInt() })
    }

    @Test
    fun conUnaSesionGuardadaYVivaEntraDirectoAlMenu() {
        Entorno.cuentaConfirmada("ivan@taberna.example")
        val abierta = runBlocking { ApiCuentas.entrar("ivan@taberna.example", "secreta1") } as ResultadoRed.Exito
        guardarSesion(abierta.valor.token, abierta.valor.usuario)
        Entorno.arrancar()
        regla.esperarTexto("Bienvenido, ivan")
    }

    @Test
    fun conUnaSesionCaducadaSeQuedaEnElArranque() {
        guardarSesion("token-caducado", UsuarioSelteNo("1", "juan@taberna.example", true, false))
        Entorno.arrancar()
        regla.esperarTexto("ENTRAR")
        // The rejected token is actually removed from Sesion, not merely ignored.
        assertNull(Sesion.token)
    }
}
