/*
 * Draws a labelled resource bar. A header row shows the label and the "actual / maximo" figures
 * above a clipped track. The track's fill width animates toward the ratio of actual to maximo.
 * That ratio is smoothed by animateFloatAsState and passed to the private modifier
 * anchoPorFraccion, which turns it into a whole-pixel width. The column's semantics are replaced
 * by one spoken summary, so screen readers do not read the two texts separately.
 */
package com.selteno.taberna.ui.tema.componentes

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import com.selteno.taberna.ui.tema.formaBarra
import com.selteno.taberna.ui.tema.SelteNo
import kotlin.math.roundToInt

/**
 * Barra horizontal de recurso con etiqueta y cifra "actual / máximo".
 */
@Composable
fun BarraRecurso(
    actual: Int,
    maximo: Int,
    color: Color,
    colorPista: Color,
    etiqueta: String,
    modifier: Modifier = Modifier
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    // Clamping maximo to at least 1 avoids dividing by zero, and the ratio is kept within 0..1.
    // For example, actual 30 with maximo 0 gives 30/1, which clamps to 1f, and a negative actual
    // gives 0f. Changes ease over 420 ms.
    val fraccion by animateFloatAsState(
        targetValue = (actual.toFloat() / maximo.coerceAtLeast(1)).coerceIn(0f, 1f),
        animationSpec = tween(420),
        label = "relleno-barra"
    )

    Column(
        modifier = modifier
            .clearAndSetSemantics {
                // The summary uses the raw, unclamped values, so it matches the visible figures
                // rather than the fill.
                contentDescription = "$etiqueta, $actual de $maximo"
            }
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom
        ) {
            Text(
                text = etiqueta,
                color = colores.textoSecundario,
                style = tipos.etiqueta
            )
            // When actual exceeds maximo, these raw figures still show, while the bar stops at
            // full.
            Text(
                text = "$actual / $maximo",
                color = colores.texto,
                style = tipos.cifra
            )
        }
        // Clipping comes before the background, so the track and the fill inside it both take
        // formaBarra's outline. The border is drawn last, on top.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(16.dp)
                .clip(formaBarra)
                .background(colorPista)
                .border(BorderStroke(1.dp, colores.ornamento), formaBarra)
        ) {
            // The gradient lowers alpha toward the top and bottom of the fill.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .anchoPorFraccion(fraccion)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                color.copy(alpha = 0.72f),
                                color,
                                color.copy(alpha = 0.62f)
                            )
                        )
                    )
            )
        }
    }
}

/**
 * Ancho de relleno en píxeles enteros, proporcional a la fracción del ancho máximo.
 */
private fun Modifier.anchoPorFraccion(fraccion: Float): Modifier = layout { medida, restricciones ->
    val anchoMaximo = restricciones.maxWidth
    // For example, maxWidth 300 at fraccion 0.333 gives 99.9, which rounds to 100. The final clamp
    // keeps the result within 0..maxWidth.
    val anchoObjetivo = (anchoMaximo * fraccion).roundToInt().coerceIn(0, anchoMaximo)
    // Setting minWidth equal to maxWidth forces the exact target width. The height comes from the
    // child, which fillMaxHeight sets to the track's 16 dp.
    val placeable = medida.measure(
        restricciones.copy(
            minWidth = anchoObjetivo,
            maxWidth = anchoObjetivo
        )
    )
    // The fill reports its trimmed width as its own size, so the parent Box places it at its start
    // corner and the fill grows from there.
    layout(anchoObjetivo, placeable.height) {
        placeable.placeRelative(0, 0)
    }
}
