/*
 * Drives the character screens end to end under Robolectric. Each UI test creates a confirmed
 * account through Entorno, starts MainActivity with Entorno.arrancar and signs in through the
 * interface. It then taps buttons by their visible text and waits for the text that the next
 * screen shows. Where the result must persist, the test reads it back through ApiPersonajes, using
 * a token from ApiCuentas. cargarVerLaFichaYBorrar builds its characters with direct API calls
 * rather than through the wizard, then only loads, views and deletes them in the UI.
 */
package com.selteno.taberna

import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.selteno.taberna.Entorno.entrar
import com.selteno.taberna.Entorno.esperarTexto
import com.selteno.taberna.Entorno.pulsar
import com.selteno.taberna.nucleo.red.ApiCuentas
import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Los trabajos de personajes: crear, volver atrás, descartar, cargar, ver la ficha y borrar. */
@RunWith(RobolectricTestRunner::class)
class PersonajesTest {
    /**
     * The empty rule launches no activity of its own. It attaches to the one that Entorno.arrancar
     * starts, so no node query works before that call.
     */
    @get:Rule
    val regla = createEmptyComposeRule()

    /**
     * JUnit runs this after every test, including failed ones, so Entorno's shared setup is torn
     * down before the next test.
     */
    @After
    fun cerrar() = Entorno.cerrar()

    /**
     * Matches the whole text exactly, using the default matcher settings. It is meant to be polled
     * inside waitUntil, to wait for a row to disappear.
     */
    private fun ausente(texto: String) = regla.onAllNodesWithText(texto).fetchSemanticsNodes().isEmpty()

    /** Pulsa el n-ésimo botón con ese texto (los "+" de las filas, por ejemplo), veces seguidas. */
    private fun pulsarN(texto: String, indice: Int, veces: Int = 1) = repeat(veces) {
        // The list of matches is queried again on every repeat, so indice always means the
        // indice-th node with that text in tree order at that moment. Each click first waits for
        // that node to report enabled, and waitUntil fails the test after 15,000 ms.
        regla.waitUntil(15_000) { isEnabled().matches(regla.onAllNodesWithText(texto)[indice].fetchSemanticsNode()) }
        // The scroll comes first so that a row below the visible area can be clicked; this needs a
        // scrollable ancestor.
        regla.onAllNodesWithText(texto)[indice].performScrollTo().performClick()
        // Lets the recomposition caused by this click settle before the next repeat queries the
        // tree.
        regla.waitForIdle()
    }

    /**
     * The order matters: the account must exist before the sign-in. The scenario is returned so
     * that a test can reach the activity itself, as the system-back test does.
     */
    private fun abrirCreacion(email: String): ActivityScenario<MainActivity> {
        Entorno.cuentaConfirmada(email)
        val escenario = Entorno.arrancar()
        regla.entrar(email)
        regla.pulsar("PERSONAJES")
        regla.pulsar("CREAR PERSONAJE")
        return escenario
    }

    /**
     * Uses the same password that the UI sign-in relies on. If the sign-in fails, the cast throws,
     * and that fails the test.
     */
    private fun token(email: String) =
        (runBlocking { ApiCuentas.entrar(email, "secreta1") } as ResultadoRed.Exito).valor.token

    @Test
    fun crearUnPersonajePorTodosLosPasos() {
        abrirCreacion("nuria@taberna.example")
        // TIRAR rolls the traits. The test waits for their text before it continues, because
        // CONTINUAR only makes sense once the roll has come back.
        regla.pulsar("TIRAR")
        regla.esperarTexto("Rasgo especial")
        regla.pulsar("CONTINUAR")
        regla.pulsar("HUMANO")
        regla.pulsar("SENDA DEL ACERO")
        regla.pulsar("HECHICERO")

        // Atributos: 8 físicos, 4 mentales y 2 sociales; los bonificadores siguen al reparto.
        regla.esperarTexto("Con estos atributos")
        // Every row starts at 3, and the indices follow the on-screen row order, so 6 and 8 are
        // PODER and CARISMA. Spent points: physical (7-3)+(6-3)+(4-3)=8, mental 7-3=4, social
        // 5-3=2. Reordering the rows on screen would break these indices.
        pulsarN("+", 0, 4) // FUERZA 7
        pulsarN("+", 1, 3) // CORPULENCIA 6
        pulsarN("+", 2, 1) // DESTREZA 4
        pulsarN("+", 6, 4) // PODER 7
        pulsarN("+", 8, 2) // CARISMA 5
        // Worked value: CORPULENCIA 6 × 2 + FUERZA 7 = 19.
        regla.esperarTexto("19") // puntos de vida: CORPULENCIA x 2 + FUERZA
        regla.pulsar("CONTINUAR")

        regla.pulsar("TIRAR ASPECTO")
        regla.esperarTexto("Tu aspecto")
        regla.pulsar("CONTINUAR")

        // This talent asks for a weapon, so the screen shows a weapon choice. Once a weapon is
        // picked, the label carries it in parentheses.
        regla.pulsar("Especialista en arma")
        regla.esperarTexto("Elige el arma:")
        regla.pulsar("Espada corta")
        regla.esperarTexto("Especialista en arma (Espada corta)")
        regla.pulsar("CONTINUAR")

        // Habilidades: dos bloques en Armas cortas, y un hechizo aprendido y devuelto.
        regla.esperarTexto("Hechizos")
        // Two presses on the first skill row. For a Hechicero, Forja's formula gives (0 base
        // blocks + 2) × 10 + DESTREZA 4 × 2 = 28.
        pulsarN("+", 0, 2)
        regla.esperarTexto("28%") // el servidor ya tiene el reparto
        // Learning a spell and then undoing it checks that both actions reach the server. The row
        // only disappears after the reply arrives, hence the wait with ausente.
        regla.pulsar("Aprender Chispa (3 bloques)")
        regla.esperarTexto("1. Chispa")
        regla.pulsar("Deshacer")
        regla.waitUntil(15_000) { ausente("1. Chispa") }
        regla.pulsar("CONTINUAR")

        // A Hechicero's armour mastery reaches level 1, so Cuero is the pack within reach.
        regla.esperarTexto("Tu dominio llega al nivel 1.")
        regla.pulsar("Cuero")

        // Combate: una arma en Armas cortas, dos armas en Armas largas.
        regla.pulsar("Una arma")
        regla.pulsar("Daga")
        regla.pulsar("Dos armas")
        regla.pulsar("Espada larga")
        // With FUERZA 7 and no Ambidiestro, Forja allows an off-hand weapon only if its strength ×
        // 2 ≤ 7. Daga (3 × 2 = 6) passes and Espada corta (10) does not.
        regla.esperarTexto("Paso 2 de 2 · elige el arma de la mano no hábil:")
        regla.pulsar("Daga")
        regla.esperarTexto("Ya tienes tus 2 estilos de combate.")
        regla.pulsar("CONTINUAR")
        regla.esperarTexto("Hasta aquí llega el asistente por ahora. Tu personaje queda guardado y podrás seguir cuando esté el siguiente paso.")
        regla.esperarTexto("Paso 10/10")

        // single() also asserts that the account owns exactly one character, so the wizard must
        // not have created a second one.
        val lista = runBlocking { ApiPersonajes.lista(token("nuria@taberna.example")) } as ResultadoRed.Exito
        assertTrue(lista.valor.single().terminado)
    }

    @Test
    fun volverUnPasoYDescartar() {
        abrirCreacion("olga@taberna.example")
        // Declining the roll skips the traits step, so the next screen is the race step.
        regla.pulsar("NO, PREFIERO QUE NO")
        regla.pulsar("ELFO")
        regla.esperarTexto("Eres Elfo")
        regla.pulsar("Volver")
        regla.esperarTexto("¿Volver a Raza?")
        // After the first Volver, a confirmation shows a second Volver node. The test clicks the
        // last match in the tree, which it takes to be the confirming button.
        regla.onAllNodesWithText("Volver").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        // Seeing SEMIORCO means the wizard is back on the race choice.
        regla.esperarTexto("SEMIORCO")
        regla.pulsar("Salir")
        regla.pulsar("Descartar")
        regla.esperarTexto("Tu compañía de aventureros")
        val lista = runBlocking { ApiPersonajes.lista(token("olga@taberna.example")) } as ResultadoRed.Exito
        // An empty list from the server shows that Descartar deletes the character, not just the
        // local draft.
        assertEquals(emptyList<Any>(), lista.valor)
    }

    @Test
    fun atrasDelSistemaEnElPrimerPasoSaleSinPedirVolver() {
        // Simulates system back through the dispatcher while the wizard is on its first step. The
        // activity must be finishing, with no "go back" dialog in between.
        val escenario = abrirCreacion("quique@taberna.example")
        regla.esperarTexto("NO, PREFIERO QUE NO")
        escenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        escenario.onActivity { assertTrue(it.isFinishing) }
    }

    /** Un personaje terminado, hecho con las llamadas de la app, y otro a medias. */
    private fun personajeTerminado(token: String): String = runBlocking {
        val id = (ApiPersonajes.crear(token) as ResultadoRed.Exito).valor.id
        val pasos: List<suspend () -> ResultadoRed<EstadoCreacion>> = listOf(
            { ApiPersonajes.saltarRasgos(token, id) },
            { ApiPersonajes.elegirRaza(token, id, "Semiorco") },
            { ApiPersonajes.elegirSenda(token, id, "Senda del Acero") },
            { ApiPersonajes.elegirProfesion(token, id, "Mercenario") },
            {
                ApiPersonajes.confirmarAtributos(
                    token, id, mapOf("FUERZA" to 9, "CORPULENCIA" to 5, "PODER" to 7, "CARISMA" to 5),
                )
            },
            { ApiPersonajes.tirarAspecto(token, id) },
            { ApiPersonajes.elegirTalentos(token, id, listOf("Duro de pelar"), emptyMap()) },
            { ApiPersonajes.repartirBloques(token, id, mapOf("Armas largas" to 2)) },
            { ApiPersonajes.confirmarHabilidades(token, id) },
            { ApiPersonajes.elegirArmadura(token, id, "malla") },
            { ApiPersonajes.elegirEstilo(token, id, "Armas cortas", "una", "daga") },
            { ApiPersonajes.elegirEstilo(token, id, "Armas largas", "escudo", "espada_larga") },
            { ApiPersonajes.confirmarEstilos(token, id) },
        )
        for (paso in pasos) {
            val resultado = paso()
            assertTrue(resultado.toString(), resultado is ResultadoRed.Exito)
        }
        id
    }

    @Test
    fun cargarVerLaFichaYBorrar() {
        Entorno.cuentaConfirmada("pablo@taberna.example")
        val token = token("pablo@taberna.example")
        personajeTerminado(token)
        // A second character, left unfinished, must not appear in the load list.
        runBlocking { ApiPersonajes.crear(token) }
        Entorno.arrancar()
        regla.entrar("pablo@taberna.example")
        regla.pulsar("PERSONAJES")
        regla.pulsar("CARGAR PERSONAJE")
        regla.esperarTexto("Semiorco · Mercenario")
        // Exactly one "Sin nombre" row means that only the finished character is listed.
        assertEquals(1, regla.onAllNodesWithText("Sin nombre").fetchSemanticsNodes().size)

        regla.pulsar("Sin nombre")
        regla.esperarTexto("· Duro de pelar")
        regla.esperarTexto("Armas largas")
        regla.pulsar("Volver")

        // After deleting the finished character, the screen reports that none is left, even though
        // the unfinished one still exists.
        regla.pulsar("✕")
        regla.pulsar("Borrar")
        regla.esperarTexto("Todavía no tienes ningún personaje terminado.")
    }
}
