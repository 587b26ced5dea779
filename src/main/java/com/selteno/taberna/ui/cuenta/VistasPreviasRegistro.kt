package com.selteno.taberna.ui.cuenta

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.selteno.taberna.ui.tema.TemaSelteNo

/**
 * Unlike the login previews, both backgrounds share one function here, so any change to the call
 * below shows in both.
 */
@Preview(name = "Registro — Oscuro", showBackground = true, backgroundColor = 0xFF1B1410, showSystemUi = true)
@Preview(name = "Registro — Claro", showBackground = true, backgroundColor = 0xFFF5E8D0, showSystemUi = true)
@Composable
private fun VistaPreviaRegistro() {
    TemaSelteNo {
        // Both stacked previews share this call. The empty alRegistrar and alVolver callbacks
        // keep the preview from navigating.
        PantallaRegistro(alRegistrar = {}, alVolver = { })
    }
}
