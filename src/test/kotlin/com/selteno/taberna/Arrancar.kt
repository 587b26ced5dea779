package com.selteno.taberna

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.selteno.taberna.Entorno.textos
import java.util.Locale
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * El arranque de la app en esta máquina (no es una prueba): pone en marcha el sustituto del
 * servidor y MainActivity bajo Robolectric, pasa la intro, guarda la pantalla en
 * target/screenshots/arranque.png e imprime los textos que muestra.
 * `mvn -B test -Dtest=Arrancar -Dsurefire.failIfNoSpecifiedTests=false`
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Arrancar {
    /**
     * The rule is empty because Entorno launches the activity itself.
     */
    @get:Rule
    val regla = createEmptyComposeRule()

    @After
    fun cerrar() = Entorno.cerrar()

    @Test
    fun arrancar() {
        // This uses the machine's own locale instead of the es-ES default, to see the screen as
        // this system would show it.
        val escenario = Entorno.arrancar(Locale.getDefault())
        // The wait lasts until any text appears, so the capture comes after the intro rather than
        // on a blank frame.
        regla.waitUntil(15_000) { regla.textos().isNotEmpty() }
        println("[taberna] servidor: ${Entorno.servidor.url}")
        println("[taberna] pantalla: ${Entorno.capturar(escenario, "arranque.png")}")
        println("[taberna] textos: ${regla.textos()}")
    }
}
