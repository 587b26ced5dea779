/*
 * Checks language selection. A choice made on the entry screen changes the texts at once and
 * survives a relaunch together with the session, and the menu can change it again. On a launch
 * with a French system locale and no choice made, the app follows the system language.
 */
package com.selteno.taberna

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.selteno.taberna.Entorno.escribir
import com.selteno.taberna.Entorno.esperarTexto
import com.selteno.taberna.Entorno.pulsar
import java.util.Locale
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IdiomaTest {
    @get:Rule
    val regla = createEmptyComposeRule()

    @After
    fun cerrar() = Entorno.cerrar()

    @Test
    fun elIdiomaElegidoSeVeAlMomentoYSobreviveAlReinicio() {
        Entorno.cuentaConfirmada("quique@taberna.example")
        Entorno.arrancar()
        regla.pulsar("Español")
        regla.pulsar("English")
        regla.esperarTexto("MY CHARACTERS")
        regla.pulsar("LOG IN")
        regla.escribir("Email", "quique@taberna.example")
        regla.escribir("Password", "secreta1")
        regla.onAllNodesWithText("LOG IN")[0].performClick()
        regla.esperarTexto("Welcome, quique")

        // Reinicio: la sesión vuelve y el menú sigue en inglés; se cambia a alemán en el menú.
        Entorno.arrancar()
        // The relaunch clears in-memory objects, so English here must come from what was stored.
        regla.esperarTexto("Welcome, quique")
        regla.pulsar("English")
        regla.pulsar("Deutsch")
        regla.esperarTexto("Willkommen, quique")
    }

    @Test
    fun elPrimerArranqueSigueElIdiomaDelSistema() {
        // Entorno sets this as the default locale before starting the activity, so the French text
        // comes from the system setting.
        Entorno.arrancar(Locale.FRANCE)
        regla.esperarTexto("MES PERSONNAGES")
    }
}
