/*
 * Builds the combat panel of a character sheet with Compose. RecuadroCombate walks the style rows,
 * pairs each with a computed EstiloFicha of the same habilidad, and hands it to FilaVacia or
 * FilaCalculada. FilaCalculada shows three Cifra columns, then two text lines built by
 * lineaDeGolpe and desglosePorcentaje, which rely on nombreDeAtributo and conSigno. The shield
 * hint comes from the row's chosen equipment, not from the computed ficha. Colours and text styles
 * are read from SelteNo inside each composable, so callers must wrap the panel in TemaSelteNo, as
 * the previews do.
 */
package com.selteno.taberna.ui.personaje

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.selteno.taberna.nucleo.Idioma
import com.selteno.taberna.nucleo.red.EstiloEquipado
import com.selteno.taberna.nucleo.red.EstiloFicha
import com.selteno.taberna.nucleo.red.FilaEstilo
import com.selteno.taberna.ui.tema.SelteNo
import com.selteno.taberna.ui.tema.TemaSelteNo
import com.selteno.taberna.ui.tema.formaPanel

/**
 * Panel de **Recuadro de combate**.
 *
 * Rinde una fila por cada **estilo de lucha** de `filas`. Cada estilo busca su
 * cálculo en `calculadas` por habilidad; si no lo encuentra, se muestra como
 * fila vacía. Sin filas no se dibuja nada.
 */
@Composable
fun RecuadroCombate(
    filas: List<FilaEstilo>,
    calculadas: List<EstiloFicha>,
    modifier: Modifier = Modifier,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    // Returning here, before the Column, drops the title and border as well. A non-empty filas
    // with an empty calculadas still draws the panel, with every row empty.
    if (filas.isEmpty()) return

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(formaPanel)
            .background(colores.superficie)
            .border(1.dp, colores.ornamento, formaPanel)
            .padding(12.dp),
    ) {
        Text(
            text = Idioma.t("Recuadro de combate"),
            color = colores.ornamento,
            style = tipos.etiqueta,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )

        // The separator goes only between rows and never above the first, so three rows give two
        // separators. The first row still gets the 10 dp gap below the title.
        for ((indice, estilo) in filas.withIndex()) {
            if (indice > 0) {
                Spacer(Modifier.height(10.dp))
                Separador()
                Spacer(Modifier.height(10.dp))
            } else {
                Spacer(Modifier.height(10.dp))
            }

            // Each row searches the whole calculadas list, so its order need not match filas. With
            // duplicate habilidad values, the first match wins. Entries that match no row are
            // never shown.
            val calculo = calculadas.firstOrNull { it.habilidad == estilo.habilidad }
            // The shield flag is true only when elegido is non-null and its conEscudo is true. An
            // unchosen style therefore never shows the hint.
            if (calculo == null) FilaVacia(estilo) else FilaCalculada(calculo, estilo.elegido?.conEscudo == true)
        }
    }
}

/**
 * Estilo sin cálculo: solo su habilidad y «Sin elegir».
 */
@Composable
private fun FilaVacia(estilo: FilaEstilo) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth(),
    ) {
        // Weight 1 takes up the free width, which pushes «Sin elegir» to the right edge.
        Text(
            text = Idioma.t(estilo.habilidad),
            color = colores.textoInactivo,
            style = tipos.cuerpoPequeno,
            modifier = Modifier.weight(1f),
        )
        Text(
            text = Idioma.t("Sin elegir"),
            color = colores.textoInactivo,
            style = tipos.cuerpoPequeno,
        )
    }
}

@Composable
private fun FilaCalculada(ficha: EstiloFicha, conEscudo: Boolean) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    Column(modifier = Modifier.fillMaxWidth()) {
        // Habilidad y nombre del estilo (o sus armas si no tiene nombre).
        Text(
            text = Idioma.t(ficha.habilidad),
            color = colores.textoSecundario,
            style = tipos.etiqueta,
        )
        // A blank or whitespace-only name falls back to the weapons. For example, Daga and
        // Cuchillo give "Daga + Cuchillo". An empty armas list leaves the line empty.
        Text(
            text = ficha.nombre.ifBlank { ficha.armas.joinToString(" + ") },
            color = colores.texto,
            style = tipos.cuerpo,
        )

        Spacer(Modifier.height(8.dp))

        // Ataque · defensa · TAC. La defensa avisa si va con escudo.
        Row(
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Cifra(ficha.dadosAtaque.toString(), Idioma.t("dados de ataque"))
            // Only this column may get a third line. The row aligns its children to the top, so
            // the three values stay level even when the defence column is taller.
            Cifra(
                valor = ficha.dadosDefensa.toString(),
                etiqueta = Idioma.t("dados de defensa"),
                pista = if (conEscudo) Idioma.t("con escudo") else null,
            )
            // The TAC is passed as ready-made text and is the only highlighted value.
            Cifra(ficha.tacTexto, Idioma.t("TAC"), destacada = true)
        }

        Spacer(Modifier.height(8.dp))

        // Golpe: daño · crítico · alcance.
        Text(
            text = lineaDeGolpe(ficha),
            color = colores.texto,
            style = tipos.cuerpoPequeno,
        )

        // El porcentaje y su desglose.
        Text(
            text = desglosePorcentaje(ficha),
            color = colores.textoSecundario,
            style = tipos.etiqueta,
        )
    }
}

@Composable
private fun Cifra(valor: String, etiqueta: String, destacada: Boolean = false, pista: String? = null) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = valor,
            color = if (destacada) colores.brillo else colores.texto,
            style = tipos.cifra,
        )
        Text(
            text = etiqueta,
            color = colores.textoSecundario,
            style = tipos.etiqueta,
            textAlign = TextAlign.Center,
        )
        // A null pista adds no line at all, rather than an empty one.
        if (pista != null) {
            Text(
                text = pista,
                color = colores.ornamento,
                style = tipos.etiqueta,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
private fun lineaDeGolpe(ficha: EstiloFicha): String {
    val partes = mutableListOf<String>()
    // Blank damage and critical parts are left out, but the reach is always added. For example,
    // dano "1d6", critico "" and alcance 30 give "1d6 · 30 m".
    if (ficha.dano.isNotBlank()) partes += ficha.dano
    if (ficha.critico.isNotBlank()) partes += Idioma.t(ficha.critico)
    // Alcance 0: cuerpo a cuerpo.
    partes += if (ficha.alcance > 0) "${ficha.alcance} m" else Idioma.t("cuerpo a cuerpo")
    return partes.joinToString(" · ")
}

/**
 * Desglose del porcentaje de ataque: habilidad, bonificador (con su atributo)
 * y penalización por estilo derivado, con el total y el TAC resultante.
 */
@Composable
private fun desglosePorcentaje(ficha: EstiloFicha): String {
    // The base percentage is always the first part, even when it is zero.
    val partes = mutableListOf<String>("${ficha.porcentajeBase}% ${Idioma.t("habilidad")}")
    // A zero bonus is omitted entirely. When the attribute is not one of the three known keys, the
    // bonus is shown without the attribute in parentheses.
    if (ficha.bonificadorAtaque != 0) {
        val atributo = nombreDeAtributo(ficha.atributoAtaque)
        val texto = "${conSigno(ficha.bonificadorAtaque)}% ${Idioma.t("bonificador")}"
        partes += if (atributo.isNotEmpty()) "$texto ($atributo)" else texto
    }
    if (ficha.penalizacionEstilo != 0) {
        partes += "${conSigno(ficha.penalizacionEstilo)}% ${Idioma.t("por estilo derivado")}"
    }
    // The total is read from the ficha, not added up here, so the line shows whatever the parts
    // and the total hold. For example, 10, +5 (fuerza) and total 15 with TAC "10+" give "10%
    // habilidad +5% bonificador (fuerza) = 15% → TAC 10+".
    return "${partes.joinToString(" ")} = ${ficha.porcentajeTotal}% → ${Idioma.t("TAC")} ${ficha.tacTexto}"
}

/** Nombre traducido del atributo; vacío si no se reconoce. */
@Composable
private fun nombreDeAtributo(atributo: String): String = when (atributo) {
    "fuerza" -> Idioma.t("fuerza")
    "destreza" -> Idioma.t("destreza")
    "percepcion" -> Idioma.t("percepción")
    else -> ""
}

/**
 * Zero gets a plus sign ("+0"). Negative values use the typographic minus sign, not a hyphen, so
 * −15 prints as "−15".
 */
private fun conSigno(valor: Int): String = if (valor >= 0) "+$valor" else "−${-valor}"

@Composable
private fun Separador() {
    // A 1 dp tall full-width spacer whose background paints a horizontal rule.
    Spacer(
        Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(SelteNo.colores.separador),
    )
}

// --- Vistas previas ---

private val recuadroDeMuestra = listOf(
    EstiloFicha(
        "Estilo de lucha 1", "Espada corta y escudo", listOf("Espada corta"),
        "corte", 3, 4, "10+", 0, "1d6+2", 10, 5, 0, 15, "fuerza",
    ),
    EstiloFicha(
        "Estilo de lucha 2", "Daga y cuchillo", listOf("Daga", "Cuchillo"),
        "corte", 4, 3, "14+ (-15)", 0, "1d4+3 (1d3+2)", 25, 10, -15, 20, "destreza",
    ),
    EstiloFicha(
        "Estilo de lucha 3", "Arco corto", listOf("Arco corto"),
        "penetración", 2, 2, "17+", 30, "1d6", 5, 5, 0, 10, "percepcion",
    ),
)

/** Filas de muestra: tres estilos elegidos y uno sin elegir. */
private val filasDeMuestra = listOf(
    FilaEstilo(
        "Estilo de lucha 1", 10,
        EstiloEquipado("Estilo de lucha 1", "1-mano-escudo", "Espada corta y escudo", "espada-corta", "", true, ""),
    ),
    FilaEstilo(
        "Estilo de lucha 2", 25,
        EstiloEquipado("Estilo de lucha 2", "2-armas-de-mano", "Daga y cuchillo", "daga", "cuchillo", false, "Estilo de lucha 1"),
    ),
    FilaEstilo(
        "Estilo de lucha 3", 5,
        EstiloEquipado("Estilo de lucha 3", "arco-corto", "Arco corto", "arco-corto", "", false, ""),
    ),
    FilaEstilo("Estilo de lucha 4", 0, null),
)

/**
 * The fourth sample row has no matching entry in recuadroDeMuestra, so it renders through
 * FilaVacia next to three computed rows.
 */
@Preview
@Composable
private fun VistaPreviaRecuadro() {
    TemaSelteNo {
        RecuadroCombate(filasDeMuestra, recuadroDeMuestra)
    }
}

/**
 * Passing no computed styles sends every row to FilaVacia while the title and frame remain.
 */
@Preview
@Composable
private fun VistaPreviaRecuadroVacio() {
    TemaSelteNo {
        RecuadroCombate(filasDeMuestra, emptyList())
    }
}
