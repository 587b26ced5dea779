package com.selteno.taberna.ui.cuenta

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

// INICIO: cuenta/ComposableSingletonsPantallaRegistro
@Preview(name = "Registro — Oscuro", showBackground = true, backgroundColor = 0xFF1B1410, showSystemUi = true)
@Preview(name = "Registro — Claro", showBackground = true, backgroundColor = 0xFFF5E8D0, showSystemUi = true)
@Composable
private fun VistaPreviaRegistro() {
    TabernaTema {
        // Both stacked previews share this call. The empty al_entrar and alConfirmar callbacks
        // keep the preview from navigating.
        PantallaRegistro(al_entrar = { }, alConfirmar = {})
    }
}

// FIN: cuenta/ComposableSingletonsPantallaRegistro
