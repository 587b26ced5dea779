package com.selteno.taberna.ui.cuenta

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.selteno.taberna.ui.tema.TemaSelteNo

/**
 * Only the annotation's background differs between the two login previews. TemaSelteNo gets no
 * argument in either, so both use the same theme.
 */
@Preview(name = "Acceso — Oscuro", showBackground = true, backgroundColor = 0xFF1B1410, showSystemUi = true)
@Composable
private fun VistaPreviaLoginOscuro() {
    // The alEntrar callback is a no-op, so the preview never navigates away from login.
    TemaSelteNo { PantallaLogin(alEntrar = {}) }
}

/**
 * This is a separate function rather than a second annotation, and its content is identical to the
 * dark preview.
 */
@Preview(name = "Acceso — Claro", showBackground = true, backgroundColor = 0xFFF5E8D0, showSystemUi = true)
@Composable
private fun VistaPreviaLoginClaro() {
    TemaSelteNo { PantallaLogin(alEntrar = {}) }
}
