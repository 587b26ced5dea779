package com.selteno.taberna.nucleo.red

/** Un hechizo que el campeón conoce, con el nivel al que va asociado. */
data class HechizoAprendido(
    val nivel: Int,
    val nombre: String,
)
