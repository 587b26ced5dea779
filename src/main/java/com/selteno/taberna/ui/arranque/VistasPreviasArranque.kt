/*
 * Renders the start screen in TemaSelteNo three ways for the IDE preview pane: dark background,
 * light background, and default settings.
 */
package com.selteno.taberna.ui.arranque

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.selteno.taberna.ui.tema.TemaSelteNo

@Preview(name = "Arranque — Oscuro", showBackground = true, backgroundColor = 0xFF1B1410, showSystemUi = true)
@Composable
private fun VistaPreviaArranqueOscuro() {
    TemaSelteNo { PantallaArranque({}) }
}

@Preview(name = "Arranque — Claro", showBackground = true, backgroundColor = 0xFFF5E8D0, showSystemUi = true)
@Composable
private fun VistaPreviaArranqueClaro() {
    TemaSelteNo { PantallaArranque({}) }
}

/**
 * No system UI or background colour is set, so preview defaults apply.
 */
@Preview(showBackground = true)
@Composable
private fun VistaPreviaArranque() {
    TemaSelteNo { PantallaArranque({}) }
}
