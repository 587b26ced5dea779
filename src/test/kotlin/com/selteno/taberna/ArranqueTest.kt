package com.selteno.taberna

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.selteno.taberna.Entorno.esperarTexto
import com.selteno.taberna.Entorno.textos
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ArranqueTest {
    @get:Rule
    val regla = createEmptyComposeRule()

    @Test
    fun laIntroDaPasoALaPantallaDeArranque() {
        val escenario = Entorno.arrancar()
        regla.esperarTexto("ENTRAR")
        println(regla.textos())
        assertTrue(Entorno.capturar(escenario, "arranque.png").length() > 1000)
    }
}
