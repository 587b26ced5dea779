package com.selteno.taberna.ui.tema.componentes

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.selteno.taberna.ui.tema.SelteNo

/**
 * Enlace de navegación secundario.
 * - Sin fondo ni borde; texto centrado con subrayado.
 * - Sin pill, sin ripple: feedback de pulsación vía color a [ColoresSelteNo.brillo].
 * - `onClickLabel = texto` para a11y.
 */
@Composable
fun EnlaceSelteNo(
    texto: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    habilitado: Boolean = true,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    // The interaction source is remembered so the pressed state survives recomposition; the same
    // instance must go to clickable or pulsado never turns true.
    val origen = remember { MutableInteractionSource() }
    val pulsado by origen.collectIsPressedAsState()

    // Disabled wins over pressed, so a disabled link never flashes the highlight colour even if a
    // press is reported.
    val color =
        when {
            !habilitado -> colores.textoInactivo
            pulsado -> colores.brillo
            else -> colores.ornamento
        }

    // Padding comes after clickable, so the touch area includes the 4dp and 8dp padding around the
    // text.
    Text(
        text = texto,
        modifier =
            modifier
                .clickable(
                    interactionSource = origen,
                    // Sin indication: el color del propio texto basta como
                    // feedback al pulsar.
                    indication = null,
                    enabled = habilitado,
                    onClickLabel = texto,
                    onClick = onClick,
                )
                .padding(horizontal = 4.dp, vertical = 8.dp),
        color = color,
        style = tipos.cuerpoPequeno,
        textDecoration = TextDecoration.Underline,
        textAlign = TextAlign.Center,
    )
}
