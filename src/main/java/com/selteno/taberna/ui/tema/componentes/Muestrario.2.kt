package com.selteno.taberna.ui.tema.componentes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.selteno.taberna.ui.tema.SelteNo
import com.selteno.taberna.ui.tema.TemaSelteNo

/**
 * Preview only: shows Receptor over the theme background colour so it can be checked without
 * running the app.
 */
@Preview
@Composable
private fun VistaPreviaComponentes() =
    TemaSelteNo {
        // The theme background is painted behind so light components stay visible in the preview.
        Box(Modifier.fillMaxSize().background(SelteNo.colores.fondo)) {
            Receptor()
        }
    }
