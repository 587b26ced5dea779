package com.selteno.taberna.ui.tema.componentes

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt

/**
 * Recuerda el drawable del recurso como [Placa]. Devuelve `null` cuando
 * el recurso no da drawable; `.placa` no pinta nada si es null.
 *
 * Padding ya convertido de px a `dp` usando densidad local.
 */
@Composable
fun recordarPlaca(
    @DrawableRes recurso: Int,
): Placa? {
    val context = LocalContext.current
    val densidad = LocalDensity.current
    return remember(recurso, context, densidad) {
        // mutate() gives this placa its own drawable state, so the alpha, bounds and filter set
        // when drawing do not leak to other users of the same resource.
        val dr = ContextCompat.getDrawable(context, recurso)?.mutate() ?: return@remember null
        val tieneRelleno: Boolean
        // getPadding fills the Rect and returns whether the drawable declares padding; without it
        // the values are ignored and padding is 0dp.
        val padPx =
            Rect().also { r ->
                tieneRelleno = dr.getPadding(r)
            }
        // Each axis keeps the larger side, e.g. left 12px and right 8px give 12px, converted to dp
        // with the local density.
        Placa(
            drawable = dr,
            margenHorizontal = if (tieneRelleno) with(densidad) { padPx.left.coerceAtLeast(padPx.right).toDp() } else 0.dp,
            margenVertical = if (tieneRelleno) with(densidad) { padPx.top.coerceAtLeast(padPx.bottom).toDp() } else 0.dp,
        )
    }
}

/**
 * Pinta el [Placa] detrás de la composición **estirando al tamaño real**
 * (no escalado uniforme).
 *
 * - [alfa] = 0f → invisible.
 * - [alfa] = 1f → 100% opaca, sólida, sin transparencia extra.
 * - [realce] tiñe el drawable con `SRC_ATOP`; null lo deja sin filtro.
 */
fun Modifier.placa(
    placa: Placa?,
    alfa: Float = 1f,
    realce: Color? = null,
): Modifier =
    drawBehind {
        if (placa == null) return@drawBehind
        val dr = placa.drawable ?: return@drawBehind
        // Bounds are reset on every draw so the drawable stretches to the current size.
        dr.setBounds(0, 0, size.width.roundToInt(), size.height.roundToInt())
        // Alpha is clamped first, so 0.5f gives 128 and values outside 0 to 1 become 0 or 255.
        dr.alpha = (alfa.coerceIn(0f, 1f) * 255).roundToInt()
        // Assigned each draw so a null realce clears any tint left from an earlier draw.
        dr.colorFilter =
            realce?.let { PorterDuffColorFilter(it.toArgb(), PorterDuff.Mode.SRC_ATOP) }
        dr.draw(drawContext.canvas.nativeCanvas)
    }
