/*
 * Tests the rules that the character screens rely on. It checks that EstadoCreacion and the option
 * classes read partial or empty JSON with defaults, and that causaDePersonajes maps HTTP status
 * codes to causes. It also checks when styles, talents and spells count as ready. Finally, it
 * checks that PasoAtributos keeps CONTINUAR disabled until no free points remain.
 */
package com.selteno.taberna

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.selteno.taberna.nucleo.red.Bonificadores
import com.selteno.taberna.nucleo.red.CausaFallo
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.OpcionesAtributos
import com.selteno.taberna.nucleo.red.OpcionesEstilos
import com.selteno.taberna.nucleo.red.OpcionesTalentos
import com.selteno.taberna.nucleo.red.PuntosSenda
import com.selteno.taberna.nucleo.red.RespuestaHttp
import com.selteno.taberna.nucleo.red.SaberOfrecido
import com.selteno.taberna.nucleo.red.causaDePersonajes
import com.selteno.taberna.ui.personaje.PasoAtributos
import com.selteno.taberna.ui.tema.TemaSelteNo
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Las reglas en que se apoyan las pantallas de personajes. */
@RunWith(RobolectricTestRunner::class)
class ReglasPersonajesTest {
    /**
     * This rule can host a single composable through setContent, without starting the app.
     */
    @get:Rule
    val regla = createComposeRule()

    @Test
    fun unEstadoIncompletoSeLeeConSusValoresPorDefecto() {
        // Empty JSON gives defaults: an empty step, null option blocks, an empty race list, draft
        // level 1 and damage bonus "0".
        val vacio = EstadoCreacion.desdeJson(JSONObject())
        assertEquals("", vacio.paso)
        assertFalse(vacio.terminado)
        assertNull(vacio.atributos)
        assertNull(vacio.estilos)
        assertEquals(emptyList<Any>(), vacio.razas)
        assertEquals(1, vacio.borrador.nivel)
        assertEquals("0", vacio.bonificadores.bonificadorDano)

        // An empty attributes object still reads with minimum 3. Race entries that are not objects
        // are skipped, which leaves only Elfo. terminado is read at the top level, outside estado.
        val parcial = EstadoCreacion.desdeJson(
            JSONObject().put("id", "x").put("terminado", true).put(
                "estado",
                JSONObject().put("paso", "atributos").put("atributos", JSONObject())
                    .put("razas", JSONArray().put("no es objeto").put(JSONObject().put("valor", "Elfo"))),
            ),
        )
        assertEquals(3, parcial.atributos!!.minimo)
        assertEquals(listOf("Elfo"), parcial.razas.map { it.valor })
        assertTrue(parcial.terminado)
    }

    @Test
    fun lasRespuestasDePersonajesSeTraducenASuCausa() {
        // Any status other than 401, 403, 404 and 426, such as 500, gives DESCONOCIDO.
        assertEquals(CausaFallo.SESION_CADUCADA, causaDePersonajes(RespuestaHttp(401, "")))
        assertEquals(CausaFallo.SIN_PERMISO, causaDePersonajes(RespuestaHttp(403, "")))
        assertEquals(CausaFallo.NO_ENCONTRADO, causaDePersonajes(RespuestaHttp(404, "")))
        assertEquals(CausaFallo.VERSION_INCOMPATIBLE, causaDePersonajes(RespuestaHttp(426, "")))
        assertEquals(CausaFallo.DESCONOCIDO, causaDePersonajes(RespuestaHttp(500, "")))
    }

    @Test
    fun estilosTalentosYSaberesDicenCuandoEstanListos() {
        // With no rows, todasPuestas is false. One row with no cuantosFaltan counts as ready, and
        // cuantosFaltan 1 makes it false again.
        val sinFilas = OpcionesEstilos.desdeJson(JSONObject())!!
        assertFalse(sinFilas.todasPuestas)
        val filas = JSONArray().put(JSONObject().put("habilidad", "Armas cortas"))
        assertTrue(OpcionesEstilos.desdeJson(JSONObject().put("filas", filas))!!.todasPuestas)
        assertFalse(OpcionesEstilos.desdeJson(JSONObject().put("filas", filas).put("cuantosFaltan", 1))!!.todasPuestas)

        // aEscoger takes cuantosEscoger when present and otherwise falls back to cuantosFaltan.
        assertEquals(2, OpcionesTalentos.desdeJson(JSONObject().put("cuantosEscoger", 2).put("cuantosFaltan", 1))!!.aEscoger)
        assertEquals(1, OpcionesTalentos.desdeJson(JSONObject().put("cuantosFaltan", 1))!!.aEscoger)

        // A spell can be learned only when the third argument is non-zero and the last one is
        // empty; a zero or a reason blocks it.
        assertTrue(SaberOfrecido("Fuego", emptyList(), 1, "Chispa", "").sePuedeAprender)
        assertFalse(SaberOfrecido("Fuego", emptyList(), 0, "", "").sePuedeAprender)
        assertFalse(SaberOfrecido("Fuego", emptyList(), 1, "Chispa", "Sin bloques").sePuedeAprender)
    }

    @Test
    fun continuarEnAtributosEsperaAQueNoQuedenPuntosLibres() {
        // One physical point is free: FUERZA runs from 3 to 8, and that point is the only one to
        // spend.
        val opciones = OpcionesAtributos(
            maximos = mapOf("FUERZA" to 8), minimo = 3,
            libres = PuntosSenda(fisicos = 1), totales = PuntosSenda(fisicos = 1),
            grupos = mapOf("FUERZA" to "fisicos"),
        )
        regla.setContent {
            TemaSelteNo {
                // The state lives in the test so that the change callback can update it and
                // recompose the step.
                var valores by remember { mutableStateOf(mapOf<String, Int>()) }
                PasoAtributos(opciones, valores, emptyMap(), Bonificadores(), { valores = it }, {}, true, false)
            }
        }
        // Requiring a click action picks the button and not some other text reading CONTINUAR.
        val continuar = regla.onNode(hasClickAction() and hasText("CONTINUAR"))
        continuar.assertIsNotEnabled()
        // "+" spends the only free point, which enables the button; "−" (a Unicode minus sign, not
        // a hyphen) gives the point back and disables it again.
        regla.onAllNodesWithText("+")[0].performClick()
        continuar.assertIsEnabled()
        regla.onAllNodesWithText("−")[0].performClick()
        continuar.assertIsNotEnabled()
    }
}
