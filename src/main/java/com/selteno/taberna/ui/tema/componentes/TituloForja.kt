package com.selteno.taberna.ui.tema.componentes

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.selteno.taberna.ui.tema.SelteNo

internal const val ARRIBA_VERSALES = 0.20f
internal const val ABAJO_VERSALES = 0.78f

// Línea de texto en mayúsculas con relleno de degradado y un contorno de 2 dp
// pintado detrás del relleno.
//
// - [texto] Texto a forjar
// - [modifier] Modificador del componente
// - [estilo] Tipografía base (el color del relleno lo pisa `DegradadoForja`; el contorno usa
//   el color del fondo de la app, `colores.fondo`)
@Composable
fun TituloForja(
    texto: String,
    modifier: Modifier = Modifier,
    estilo: TextStyle = SelteNo.tipos.display,
) {
    val colores = SelteNo.colores
    // Converted for the current density: at density 3, 2 dp is 6 px.
    val anchoContornoPx = with(LocalDensity.current) { 2.dp.toPx() }
    val textoMayusculas = texto.uppercase()
    // Relleno a tres tintas: brillo -> acentoMedio -> acento.
    val degradado = remember(colores) {
        DegradadoForja(listOf(colores.brillo, colores.acentoMedio, colores.acento))
    }

    // Both texts share one centred box and the same string and style metrics, so their glyphs
    // overlap exactly. Order matters: the later text paints over the earlier one.
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // The outline goes first so the gradient fill covers its inner half, leaving only the
        // outer part visible around each letter.
        Text(
            text = textoMayusculas,
            style = estilo.copy(
                color = colores.fondo,
                drawStyle = Stroke(
                    width = anchoContornoPx,
                    join = StrokeJoin.Round,
                ),
            ),
            textAlign = TextAlign.Center,
        )
        Text(
            text = textoMayusculas,
            style = estilo.copy(brush = degradado),
            textAlign = TextAlign.Center,
        )
    }
}
