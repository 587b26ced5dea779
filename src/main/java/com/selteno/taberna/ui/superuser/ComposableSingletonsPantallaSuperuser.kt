package com.selteno.taberna.ui.superuser

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Lambda composable que muestra [PantallaSuperuser] con un callback de volver vacío.
 */
internal object ComposableSingletonsPantallaSuperuser {
    val vistaPrevia: @Composable () -> Unit =
        @Composable {
            // remember keeps one empty callback across recompositions, so PantallaSuperuser always
            // receives the same instance.
            val fakeOnVolver: () -> Unit = remember { {} }
            PantallaSuperuser(alVolver = fakeOnVolver)
        }
}
