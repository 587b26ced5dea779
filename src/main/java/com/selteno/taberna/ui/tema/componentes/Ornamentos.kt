package com.selteno.taberna.ui.tema.componentes

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Pequeño ornamento en forma de rombo que ocupa toda su caja.
 * Se dibuja rellenado con el [color] indicado.
 *
 * @param color Color con el que se rellena el rombo
 * @param modifier Modificador del componente
 * @param tamano Tamaño de la caja que contiene el rombo
 */
@Composable
fun Rombo(
    color: Color,
    modifier: Modifier = Modifier,
    tamano: Dp = 6.dp,
) {
    // Vertices sit at the midpoints of the box edges, so the rhombus touches all four sides. A
    // non-square modifier size stretches it; the default 6.dp box gives the centre at (3 dp, 3
    // dp).
    Canvas(modifier = modifier.size(tamano)) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        val ruta = Path().apply {
            moveTo(cx, 0f)          // Vértice superior
            lineTo(size.width, cy)  // Vértice derecho
            lineTo(cx, size.height) // Vértice inferior
            lineTo(0f, cy)          // Vértice izquierdo
            // Closing adds the final left-to-top edge, so the filled outline has no gap.
            close()
        }
        drawPath(ruta, color = color)
    }
}
