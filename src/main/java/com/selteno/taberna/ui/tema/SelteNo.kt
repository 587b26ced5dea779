package com.selteno.taberna.ui.tema

import androidx.compose.runtime.Composable

/** Acceso ergonómico a los tokens desde los composables. */
object SelteNo {
    /**
     * Read at composition time, so callers must be inside TemaSelteNo; otherwise they get the
     * default of localColores, not coloresForja.
     */
    val colores: ColoresSelteNo
        @Composable get() = localColores.current
    val tipos: EscalaSelteNo
        /**
         * Same rule: outside the provider this falls back to EscalaForja.
         */
        @Composable get() = LocalTipos.current
}
