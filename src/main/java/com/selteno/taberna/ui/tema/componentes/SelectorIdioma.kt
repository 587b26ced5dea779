/*
 * Draws a tappable language selector: a row with the current language's native name and a small
 * downward triangle, plus a dropdown listing every Lengua entry. One remembered boolean connects
 * them: tapping the row opens the menu, and choosing an item or dismissing the menu closes it.
 * Choosing an item gives haptic feedback, passes that language to Idioma.cambiar, then closes the
 * menu.
 */
package com.selteno.taberna.ui.tema.componentes

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import com.selteno.taberna.nucleo.Idioma
import com.selteno.taberna.nucleo.Lengua
import com.selteno.taberna.ui.tema.SelteNo
import com.selteno.taberna.ui.tema.formaBoton
import com.selteno.taberna.ui.tema.formaPanel

/**
 * Selector de [Idioma]: muestra el idioma actual y, al tocarlo, un menú con todas las lenguas.
 */
@Composable
fun SelectorIdioma(modifier: Modifier = Modifier) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    val haptic = LocalHapticFeedback.current
    // Remembered so the menu's open state survives recomposition; it starts closed.
    var expandido by remember { mutableStateOf(false) }
    // Read once here so the row label and every item's selected check compare against the same
    // value.
    val actual = Idioma.actual
    // DropdownMenu positions itself relative to this Box, so the menu opens from the row's
    // top-start corner.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Row(
            modifier = Modifier
                .clip(formaBoton)
                .clickable { expandido = true }
                .padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = actual.nombreNativo,
                color = colores.textoSecundario,
                style = tipos.etiqueta,
            )
            PuntaAbajo(color = colores.ornamento)
        }
        DropdownMenu(
            expanded = expandido,
            onDismissRequest = { expandido = false },
            modifier = Modifier
                .background(colores.superficie)
                .border(BorderStroke(1.dp, colores.ornamento.copy(alpha = 0.5f)), formaPanel),
        ) {
            // One item per Lengua entry, in declaration order, so new languages appear here
            // without other changes.
            Lengua.entries.forEach { lengua ->
                val seleccionado = lengua == actual
                DropdownMenuItem(
                    text = {
                        Text(
                            text = lengua.nombreNativo,
                            color = if (seleccionado) colores.brillo else colores.texto,
                            style = tipos.cuerpo,
                        )
                    },
                    onClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        Idioma.cambiar(lengua)
                        expandido = false
                    },
                    leadingIcon = {
                        Rombo(color = if (seleccionado) colores.brillo else Color.Transparent, tamano = 7.dp)
                    },
                )
            }
        }
    }
}
@Composable
private fun PuntaAbajo(color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier.size(7.dp)) {
        // The triangle's corners are (0, 0.25h), (w, 0.25h) and (w/2, 0.85h), so on the 7dp canvas
        // it spans from about 1.75dp to 5.95dp vertically and points down.
        val ruta = Path().apply {
            moveTo(0f, size.height * 0.25f)
            lineTo(size.width, size.height * 0.25f)
            lineTo(size.width / 2f, size.height * 0.85f)
            close()
        }
        drawPath(ruta, color)
    }
}
