package com.selteno.taberna.ui.personaje

import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed

/**
 * Reverses a learned spell for the character; takes the same arguments as aprenderHechizoPaso.
 */
internal suspend fun deshacerHechizoPaso(
    id: String,
    trasfondo: String,
    saber: String,
): ResultadoRed<EstadoCreacion> =
    ApiPersonajes.deshacerHechizo(id, trasfondo, saber)
