package com.selteno.taberna.ui.tema.componentes

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.selteno.taberna.R
import com.selteno.taberna.ui.tema.SelteNo

/**
 * Fondo del juego: la ilustración de la taberna a pantalla completa con
 * un velo cálido encima para que sea cálida y legible.
 *
 * Se elige el recurso según la vista real disponible (ancho > alto →
 * [R.drawable.fondogrande]; si no → [R.drawable.fondomovil]). La ilustración
 * se recorta al tamaño disponible (`ContentScale.Crop`).
 */
@Composable
fun FondoSelteNo(
    modifier: Modifier = Modifier,
    opacidadVelo: Float = 0.35f,
    contenido: @Composable BoxScope.() -> Unit,
) {
    val colores = SelteNo.colores

    // BoxWithConstraints exposes the real space given to the background, so the choice follows the
    // layout, not the screen.
    BoxWithConstraints(modifier.fillMaxSize()) {
        val ancho = maxWidth
        // Only a strictly wider view picks the wide art; a square view (width equal to height)
        // gets the mobile one.
        val fondo = if (ancho > maxHeight) R.drawable.fondogrande else R.drawable.fondomovil

        // Ilustración: escala hasta cubrir y recorta sobrantes por el centro.
        Image(
            painter = painterResource(fondo),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )

        // Velo cálido para que la UI sea legible encima.
        Box(
            Modifier
                .fillMaxSize()
                .background(colores.velo.copy(alpha = opacidadVelo)),
        )

        // Content is drawn last so it sits above both the illustration and the veil.
        contenido()
    }
}
