package com.selteno.taberna.ui.tema.componentes

import android.graphics.Shader
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.TileMode

/**
 * Brocha de degradado vertical expresado en fracciones del alto del área pintada:
 * va del 20 % al 78 % de la altura con los colores [colores].
 */
internal class DegradadoForja(private val colores: List<Color>) : ShaderBrush() {
    /**
     * The offsets are fractions of the painted height. With a height of 200, the gradient runs
     * from y=40 to y=156. Clamp extends the first and last colors beyond those points. The shader
     * is rebuilt from each new size.
     */
    override fun createShader(size: Size): Shader =
        LinearGradientShader(
            from = Offset(0f, size.height * ARRIBA_VERSALES),
            to = Offset(0f, size.height * ABAJO_VERSALES),
            colors = colores,
            tileMode = TileMode.Clamp
        )
}
