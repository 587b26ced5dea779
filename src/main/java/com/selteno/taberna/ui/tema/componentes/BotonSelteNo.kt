/*
 * Draws a tappable button on a drawable plate that reacts to being pressed. One remembered
 * interaction source yields the pressed state. That state drives a scale animation, the text
 * colour and a tint on the plate. A click fires haptic feedback and then the caller's callback.
 * Modifiers are chained in this order: size, scale, minimum height, plate, clickable, inner
 * padding.
 */
package com.selteno.taberna.ui.tema.componentes

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.selteno.taberna.R
import com.selteno.taberna.ui.tema.SelteNo

/**
 * Altura mínima garantizada del botón.
 */
private val AlturaMinima = 72.dp

/**
 * Botón táctil con feedback multisensorial:
 *  - visual: contracción + bloom del texto al presionar.
 *  - táctil: vibración `HapticFeedbackType.TextHandleMove` al pulsar.
 *
 * Se usa [clickable] con [MutableInteractionSource] para obtener el estado de
 * presión con `collectIsPressedAsState`.
 */
@Composable
fun BotonSelteNo(
    texto: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    habilitado: Boolean = true,
    ancho: Dp? = null
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    val haptico = LocalHapticFeedback.current

    // Remembering the source keeps the same gesture stream across recompositions. Each press or
    // release then recomposes through the collected state.
    val interactionSource = remember { MutableInteractionSource() }
    val presionado by interactionSource.collectIsPressedAsState()

    // The result is treated as nullable. When it is null, the inner padding falls back to 24 dp
    // horizontal and 16 dp vertical.
    val recurso = recordarPlaca(
        R.drawable.boton
    )
    // Gating on habilitado means a disabled button never shrinks or gets the pressed tint. The
    // duration follows the current target, so a press shrinks to 0.97 in 80 ms and a release
    // returns over 140 ms.
    val presionadoConHabilitado = presionado && habilitado
    // Leve contracción del botón al tocarlo (refuerzo táctil visual).
    val escala by animateFloatAsState(
        targetValue = if (presionadoConHabilitado) 0.97f else 1f,
        animationSpec = tween(durationMillis = if (presionadoConHabilitado) 80 else 140),
        label = "escala-boton"
    )

    // The disabled branch is checked first, so a pressed disabled button still shows
    // textoInactivo.
    val colorTexto = when {
        !habilitado -> colores.textoInactivo
        presionado -> colores.brillo // bloom
        else -> colores.texto
    }

    // Scale is applied after the width, so the whole sized box shrinks visually without changing
    // its layout size.
    val baseModifier = modifier
        .then(if (ancho != null) Modifier.width(ancho) else Modifier.fillMaxWidth())
        .scale(escala)
        .heightIn(min = AlturaMinima)

    // The plate gets 1f when enabled and 0.45f when disabled. It also gets a brillo colour at 0.22
    // alpha only while pressed and enabled, otherwise null.
    val fondoModifier = baseModifier.placa(
        recurso,
        if (habilitado) 1f else 0.45f,
        if (presionadoConHabilitado) colores.brillo.copy(alpha = 0.22f) else null
    )

    // Keying on onClick rebuilds the wrapper when the caller passes a new lambda, so a stale
    // callback is never invoked.
    val onClickConHaptico = remember(haptico, onClick) {
        {
            haptico.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            onClick()
        }
    }

    // With no indication there is no ripple, so feedback comes only from scale and colour. The
    // padding added after clickable keeps the padded area tappable.
    val interaccionModifier = fondoModifier
        .clickable(
            interactionSource = interactionSource,
            indication = null, // sin ripple
            enabled = habilitado,
            onClickLabel = texto,
            onClick = onClickConHaptico
        )
        .padding(
            horizontal = recurso?.margenHorizontal ?: 24.dp,
            vertical = recurso?.margenVertical ?: 16.dp
        )

    Box(
        modifier = interaccionModifier,
        contentAlignment = Alignment.Center
    ) {
        // The label is forced to one uppercase line with an ellipsis. A shadow in the background
        // colour, offset 2 down with a blur of 4, adds contrast.
        Text(
            text = texto.uppercase(),
            style = tipos.boton.copy(
                shadow = Shadow(
                    color = colores.fondo,
                    offset = Offset(0f, 2f),
                    blurRadius = 4f
                )
            ),
            color = colorTexto,

            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
        )
    }
}
