/*
 * Draws one step of a form where each combat skill row gets a fighting style and one or two
 * weapons. PasoEstilos shows the rows from OpcionesEstilos, lets the user make one row active,
 * open one style card and pick weapons, then reports each finished pick through alElegir with the
 * active row's skill. The screen stores nothing itself: the caller must pass back new opciones for
 * a row to show its style. Three remembered values (active row, open card, pending main weapon)
 * carry the choice in progress and are cleared once a pick is sent. The sample weapons, styles and
 * options at the end feed VistaPreviaEstilos with no-op callbacks.
 */
package com.selteno.taberna.ui.personaje

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.selteno.taberna.nucleo.Idioma
import com.selteno.taberna.nucleo.red.Arma
import com.selteno.taberna.nucleo.red.EstiloEquipado
import com.selteno.taberna.nucleo.red.EstiloFicha
import com.selteno.taberna.nucleo.red.FilaEstilo
import com.selteno.taberna.nucleo.red.OpcionEstilo
import com.selteno.taberna.nucleo.red.OpcionesEstilos
import com.selteno.taberna.ui.tema.SelteNo
import com.selteno.taberna.ui.tema.TemaSelteNo
import com.selteno.taberna.ui.tema.formaPanel
import com.selteno.taberna.ui.tema.componentes.BotonSelteNo

/** El paso de elegir los estilos de combate: una fila por habilidad de la ficha y, debajo, los
 *  estilos que pueden ponerse en la fila activa. */
@Composable
fun PasoEstilos(
    opciones: OpcionesEstilos,
    fichaEstilos: List<EstiloFicha>,
    habilitado: Boolean,
    alElegir: (habilidad: String, estilo: String, arma: String, segundaArma: String) -> Unit,
    alContinuar: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos

    // Qué fila (por su habilidad) va a elegirse ahora, y el estilo destapado para ella. Por
    // defecto, la primera fila todavía vacía.
    var habilidadElegida by remember { mutableStateOf<String?>(null) }
    // Holds the id of the one open style card, or null when every card is closed. Tapping a row
    // sets it back to null so no card stays open for the wrong row.
    var estiloElegido by remember { mutableStateOf<String?>(null) }
    // El arma principal ya elegida, a la espera de la segunda.
    var armaElegida by remember { mutableStateOf<Arma?>(null) }

    // The remembered row is used only while opciones still has a row with that skill. Otherwise
    // the first row not yet puesta is used, then the first row, and "" when there are no rows. For
    // example, if "Estilo de lucha 2" was tapped and new opciones drop that row, the active row
    // moves to the first row still to fill.
    val habilidad = habilidadElegida
        ?.takeIf { elegida -> opciones.filas.any { it.habilidad == elegida } }
        ?: opciones.filas.firstOrNull { !it.puesta }?.habilidad
        ?: opciones.filas.firstOrNull()?.habilidad
        ?: ""

    Column(modifier = modifier.fillMaxWidth()) {
        // The heading switches from the brillo color to ornamento once opciones.todasPuestas is
        // true.
        Text(
            text = cuantosFaltanTexto(opciones),
            modifier = Modifier.fillMaxWidth(),
            color = if (opciones.todasPuestas) colores.ornamento else colores.brillo,
            textAlign = TextAlign.Center,
            style = tipos.cuerpoPequeno,
        )

        Spacer(Modifier.height(12.dp))

        // Las filas de la ficha, con lo que llevan. Tocar una la hace la fila activa.
        opciones.filas.forEach { fila ->
            FilaDeLaFicha(
                fila = fila,
                activa = fila.habilidad == habilidad,
                habilitado = habilitado,
                onClick = {
                    habilidadElegida = fila.habilidad
                    estiloElegido = null
                },
            )
            Spacer(Modifier.height(6.dp))
        }

        // With one row there is nothing to switch to, so the hint about tapping rows appears only
        // from two rows up.
        if (opciones.filas.size > 1) {
            Text(
                text = Idioma.t("Toca una fila para cambiar lo que lleva."),
                modifier = Modifier.fillMaxWidth(),
                color = colores.textoSecundario,
                textAlign = TextAlign.Center,
                style = tipos.etiqueta,
            )
        }

        // Each style card works like this. Tapping an open card closes it, tapping another opens
        // that one, and either tap drops any pending main-hand weapon. A single-weapon pick sends
        // alElegir with "" as the second weapon. A two-hand pick first stores the main weapon,
        // which can be undone, and sends alElegir only after the off-hand weapon is picked.
        Spacer(Modifier.height(16.dp))

        // Los estilos que pueden ponerse en la fila activa, uno bajo otro.
        opciones.estilos.forEach { estilo ->
            TarjetaEstilo(
                estilo = estilo,
                abierto = estilo.id == estiloElegido,
                armaManoHabil = armaElegida,
                ambidiestro = opciones.ambidiestro,
                habilitado = habilitado,
                alAbrir = {
                    estiloElegido = if (estiloElegido == estilo.id) null else estilo.id
                    armaElegida = null
                },
                alElegirArma = { arma ->
                    alElegir(habilidad, estilo.id, arma.id, "")
                    estiloElegido = null
                },
                alElegirManoHabil = { armaElegida = it },
                alRehacerManoHabil = { armaElegida = null },
                alElegirManoNoHabil = { segunda ->
                    val principal = armaElegida
                    if (principal != null) {
                        // An off-hand tap with no main weapon stored does nothing. This keeps
                        // alElegir from ever receiving a second weapon without a first one.
                        alElegir(habilidad, estilo.id, principal.id, segunda.id)
                        // Both values are cleared after sending, so the next card opens with no
                        // weapon already picked.
                        estiloElegido = null
                        armaElegida = null
                    }
                },
            )
            Spacer(Modifier.height(10.dp))
        }

        // La pelea desarmada no ocupa ninguna de estas filas; solo se avisa de ella.
        if (opciones.peleaDesarmada) {
            // This notice sits after the style cards and is shown only when
            // opciones.peleaDesarmada is true. No pick depends on it.
            AvisoPeleaDesarmada()
            Spacer(Modifier.height(10.dp))
        }

        // The combat summary gets every row plus fichaEstilos, and is skipped when there are no
        // rows to sum up.
        if (opciones.filas.isNotEmpty()) {
            RecuadroCombate(opciones.filas, fichaEstilos)
            Spacer(Modifier.height(12.dp))
        }

        Spacer(Modifier.height(6.dp))
        // Continue needs both the step to be enabled and every row filled. If habilitado alone is
        // false, the rows, cards and button all stop responding together.
        BotonSelteNo(
            texto = Idioma.t("Continuar"),
            onClick = alContinuar,
            habilitado = habilitado && opciones.todasPuestas,
        )
    }
}

/** Aviso de que la pelea desarmada tiene su propia fila en la ficha. */
@Composable
private fun AvisoPeleaDesarmada() {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos

    // Uses the same panel shape as the rows. The ornamento border sets it apart from the separador
    // border of inactive rows.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(formaPanel)
            .background(colores.superficie)
            .border(1.dp, colores.ornamento, formaPanel)
            .padding(12.dp),
    ) {
        Text(
            text = Idioma.t("También sabes pelear a manos vacías."),
            color = colores.texto,
            style = tipos.cuerpo,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = Idioma.t("No gasta ninguna de estas filas: la pelea desarmada tiene la suya propia en la ficha, con sus bloques y su porcentaje."),
            color = colores.textoSecundario,
            style = tipos.cuerpoPequeno,
        )
    }
}

/** Cuántos estilos quedan por escoger. */
@Composable
private fun cuantosFaltanTexto(opciones: OpcionesEstilos): String = when {
    // The when branches run in order, so a complete state always wins over the missing-count text.
    // For example, cuantosEscoger 2 and cuantosFaltan 1 with rows still empty gives "Te falta 1
    // estilo de 2.". cuantosEscoger 1 with everything set gives the singular done message.
    opciones.todasPuestas && opciones.cuantosEscoger == 1 ->
        Idioma.t("Ya tienes tu estilo de combate.")
    opciones.todasPuestas ->
        "${Idioma.t("Ya tienes tus")} ${opciones.cuantosEscoger} ${Idioma.t("estilos de combate.")}"
    // Only the fixed phrases go through Idioma.t. The counts are put between the translated
    // pieces.
    opciones.cuantosFaltan == 1 ->
        "${Idioma.t("Te falta 1 estilo de")} ${opciones.cuantosEscoger}."
    else ->
        "${Idioma.t("Te faltan")} ${opciones.cuantosFaltan} ${Idioma.t("estilos de")} ${opciones.cuantosEscoger}."
}

/** Una habilidad de combate de la ficha, con el estilo que lleva y su porcentaje base. Tocarla
 *  la hace la fila activa. */
@Composable
private fun FilaDeLaFicha(
    fila: FilaEstilo,
    activa: Boolean,
    habilitado: Boolean,
    onClick: () -> Unit,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos

    // The active row gets superficieAlta and a brillo border, and the others get superficie and a
    // separador border. Taps are ignored while habilitado is false.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(formaPanel)
            .background(if (activa) colores.superficieAlta else colores.superficie)
            .border(1.dp, if (activa) colores.brillo else colores.separador, formaPanel)
            .clickable(enabled = habilitado, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the name column all the width left over, which keeps the percentage at
        // the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = Idioma.t(fila.habilidad),
                color = if (activa) colores.texto else colores.textoSecundario,
                style = tipos.cuerpo,
            )
            // The chosen style's name is translated. A row with no style shows "Sin elegir" in the
            // inactive color.
            val elegido = fila.elegido?.nombre?.let { Idioma.t(it) } ?: Idioma.t("Sin elegir")
            Text(
                text = elegido,
                color = if (fila.puesta) colores.ornamento else colores.textoInactivo,
                style = tipos.cuerpoPequeno,
            )
        }
        // The base value is shown as a percentage, so a base of 10 reads "10%".
        Text(
            text = "${fila.base}%",
            color = if (activa) colores.brillo else colores.textoSecundario,
            style = tipos.cifra,
        )
    }
}

/** Un arma de ejemplo; sin alcance se toma por arma de una mano. */
fun armaDeMuestra(
    id: String,
    nombre: String,
    fuerza: Int,
    dano: String,
    critico: String,
    alcance: Int = 0,
    ataqueTecnico: Boolean = false,
    deLaCasa: Boolean = false,
): Arma = Arma(
    id,
    nombre,
    if (alcance > 0) "a distancia" else "1 mano",
    fuerza,
    ataqueTecnico,
    dano,
    critico,
    alcance,
    deLaCasa,
    deLaCasa,
)

/**
 * None of the five sample weapons sets alcance, so all of them get "1 mano". Only the maza has
 * ataqueTecnico false. Styles that ask for a second weapon offer the first three as the off hand:
 * cuchillo, daga and espada-corta.
 */
val armasDeMuestra: List<Arma> = listOf(
    armaDeMuestra("cuchillo", "Cuchillo", 1, "1d3", "corte", ataqueTecnico = true),
    armaDeMuestra("daga", "Daga", 2, "1d4+1", "corte", ataqueTecnico = true),
    armaDeMuestra("espada-corta", "Espada corta", 3, "1d6", "corte", ataqueTecnico = true),
    armaDeMuestra("alfanje", "Alfanje", 5, "1d6+2", "corte", ataqueTecnico = true),
    armaDeMuestra("maza", "Maza", 5, "1d8", "aplastamiento"),
)

/** Un estilo de ejemplo: si está permitido ofrece todas las armas de muestra, y si pide segunda
 *  arma, las tres primeras como segunda. */
fun estiloDeMuestra(
    id: String,
    nombre: String,
    descripcion: String,
    permitido: Boolean = true,
    motivo: String = "",
    pideSegundaArma: Boolean = false,
    llevaEscudo: Boolean = false,
): OpcionEstilo = OpcionEstilo(
    id,
    nombre,
    descripcion,
    if (permitido) armasDeMuestra else emptyList(),
    if (pideSegundaArma) armasDeMuestra.take(3) else emptyList(),
    pideSegundaArma,
    llevaEscudo,
    permitido,
    motivo,
)

/**
 * The first sample row already carries "1-mano-escudo" with espada-corta, and the second has no
 * style yet. The "daga" and "ballesta-pesada" styles are not permitted, so they offer no weapons
 * and show their reason instead.
 */
val opcionesDeMuestra: OpcionesEstilos = OpcionesEstilos(
    listOf(
        FilaEstilo(
            "Estilo de lucha 1",
            10,
            EstiloEquipado("Estilo de lucha 1", "1-mano-escudo", "Espada corta y escudo", "espada-corta", "", true, ""),
        ),
        FilaEstilo("Estilo de lucha 2", 5, null),
    ),
    2,
    1,
    listOf(
        estiloDeMuestra(
            "daga", "Daga", "Pelea con daga.",
            permitido = false,
            motivo = "No tienes el talento de dominio de este estilo.",
        ),
        estiloDeMuestra("1-mano", "Arma a 1 mano", "Un arma de una mano."),
        estiloDeMuestra(
            "1-mano-escudo", "Arma a 1 mano y escudo",
            "Un arma de una mano y un escudo, que da +1 dado de defensa.",
            llevaEscudo = true,
        ),
        estiloDeMuestra(
            "2-armas-de-mano", "2 armas de mano",
            "Un arma en cada mano, que da +1 dado de ataque.",
            pideSegundaArma = true,
        ),
        estiloDeMuestra(
            "ballesta-pesada", "Ballesta pesada", "Ballesta pesada.",
            permitido = false,
            motivo = "Con FUERZA 3 no puedes empuñar ningún arma de este estilo.",
        ),
    ),
    true,
    7,
    false,
)

/**
 * Only the first row has a summary entry, matching the one row that already has a style.
 */
private val fichaEstilosDeMuestra: List<EstiloFicha> = listOf(
    EstiloFicha(
        "Estilo de lucha 1", "Espada corta y escudo", listOf("Espada corta"), "corte",
        3, 4, "10+", 0, "1d6+2", 10, 5, 0, 15, "fuerza",
    ),
)

/**
 * The callbacks do nothing, so no pick ever changes opciones. Rows and cards respond to taps here,
 * but no style is ever saved.
 */
@Composable
private fun VistaPreviaEstilos() {
    TemaSelteNo {
        PasoEstilos(
            opciones = opcionesDeMuestra,
            fichaEstilos = fichaEstilosDeMuestra,
            habilitado = true,
            alElegir = { _, _, _, _ -> },
            alContinuar = {},
        )
    }
}
