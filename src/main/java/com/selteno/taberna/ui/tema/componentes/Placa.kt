package com.selteno.taberna.ui.tema.componentes

import android.graphics.drawable.Drawable
import androidx.compose.ui.unit.Dp

/**
 * Placa decorativa formada por una imagen y los márgenes de su contenido.
 *
 * @property drawable Imagen de la placa
 * @property margenHorizontal Margen horizontal del contenido
 * @property margenVertical Margen vertical del contenido
 */
data class Placa(
    val drawable: Drawable,
    val margenHorizontal: Dp,
    val margenVertical: Dp,
)
