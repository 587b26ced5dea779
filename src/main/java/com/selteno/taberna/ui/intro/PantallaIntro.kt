/*
 * Plays a one-time intro. A single effect fades the centred logo in, holds it, fades it out and
 * then calls the callback, and the image reads the animated alpha on every frame. The full
 * sequence lasts 800 + 600 + 800 = 2200 ms.
 */
package com.selteno.taberna.ui.intro

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.selteno.taberna.R
import com.selteno.taberna.ui.tema.componentes.FondoSelteNo
import kotlinx.coroutines.delay

private const val APARICION_MS = 800
private const val PAUSA_MS = 600L

/** Intro: el logo aparece sobre el fondo, se queda un momento y se apaga; luego [alTerminar]. */
@Composable
fun PantallaIntro(alTerminar: () -> Unit) {
    // The long-running effect calls the latest callback passed in, even if recomposition supplies
    // a new lambda, without restarting the animation.
    val terminar by rememberUpdatedState(alTerminar)
    val alfa = remember { Animatable(0f) }
    // Keyed on Unit, so it starts once on entering composition. Leaving early cancels it before
    // the callback runs.
    LaunchedEffect(Unit) {
        alfa.animateTo(1f, tween(APARICION_MS))
        delay(PAUSA_MS)
        alfa.animateTo(0f, tween(APARICION_MS))
        terminar()
    }
    FondoSelteNo {
        Image(
            painter = painterResource(R.drawable.logo_limpio),
            contentDescription = null,
            modifier = Modifier.align(Alignment.Center).size(160.dp).alpha(alfa.value),
        )
    }
}
