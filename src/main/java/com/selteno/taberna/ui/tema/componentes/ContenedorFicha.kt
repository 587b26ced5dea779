/*
 * Draws a framed panel whose optional title header sits above whatever content the caller
 * supplies. ContenedorFicha clips to formaPanel, fills a vertical gradient, and draws two nested
 * borders separated by padding. Inside that frame it places the title row and underline, then runs
 * the caller's content lambda in the same Column. Colours and type come from SelteNo.
 */
package com.selteno.taberna.ui.tema.componentes

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.selteno.taberna.ui.tema.SelteNo
import com.selteno.taberna.ui.tema.formaPanel

/**
 * Contenedor "ficha de personaje" genérico: marco grueso con filetes concéntricos
 * y cabecera opcional con título.
 */
@Composable
fun ContenedorFicha(
    modifier: Modifier = Modifier,
    titulo: String? = null,
    contenido: @Composable ColumnScope.() -> Unit
) {
    val colores = SelteNo.colores
    // Modifier order matters here. The clip comes before the background, so the gradient follows
    // formaPanel. The 3dp padding between the two borders leaves the gap between the 2dp outer
    // stroke and the 1dp inner line. The content ends up inset by 3+14=17dp horizontally and
    // 3+12=15dp vertically.
    Column(
        modifier = modifier
            .clip(formaPanel)
            .background(
                Brush.verticalGradient(
                    listOf(colores.superficie, colores.fondo)
                )
            )
            // Borde exterior grueso + filete interior: marco de sello oscuro.
            .border(BorderStroke(2.dp, colores.separador), formaPanel)
            .padding(3.dp)
            .border(
                BorderStroke(1.dp, colores.ornamento.copy(alpha = 0.55f)),
                formaPanel
            )
            .padding(horizontal = 14.dp, vertical = 12.dp)
    ) {
        // With a null title, no header or 10dp gaps are added, and the content starts right under
        // the inner padding.
        if (titulo != null) {
            // Cartela de título con ornamento a ambos lados.
            CabeceraDePanel(titulo)
        }
        contenido()
    }
}

/**
 * Emits two sibling Rows with no wrapper, so it depends on the calling Column to stack the title
 * line above the underline.
 */
@Composable
private fun CabeceraDePanel(titulo: String) {
    val colores = SelteNo.colores
    // spacedBy with CenterHorizontally keeps the rhombus, title and rhombus together as a centred
    // group with 8dp gaps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Rombo(colores.ornamento, tamano = 7.dp)
        Text(
            titulo,
            color = colores.ornamento,
            style = SelteNo.tipos.subtitulo,
            textAlign = TextAlign.Center
        )
        Rombo(colores.ornamento, tamano = 7.dp)
    }
    // Cordón bajo el título.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .height(1.dp)
            .background(
                Brush.horizontalGradient(
                    listOf(
                        colores.separador.copy(alpha = 0f),
                        colores.ornamento.copy(alpha = 0.6f),
                        colores.separador.copy(alpha = 0f)
                    )
                )
            )
    ) { }
}
