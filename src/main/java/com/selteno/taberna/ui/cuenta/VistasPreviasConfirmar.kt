/*
 * Renders the confirmation screen in TemaSelteNo for the IDE preview pane, once per stacked
 * annotation, on dark and light backgrounds.
 */
package com.selteno.taberna.ui.cuenta

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.selteno.taberna.ui.tema.TemaSelteNo

@Preview(name = "Confirmar — Oscuro", showBackground = true, backgroundColor = 0xFF1B1410, showSystemUi = true)
@Preview(name = "Confirmar — Claro", showBackground = true, backgroundColor = 0xFFF5E8D0, showSystemUi = true)
@Composable
private fun VistaPreviaConfirmar() {
    TemaSelteNo {
        // Sample emailInicial and no-op callbacks, so the preview never navigates.
        PantallaConfirmar(emailInicial = "usuario@correo.example", alConfirmar = {}, alVolver = {})
    }
}
