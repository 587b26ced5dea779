package com.selteno.taberna.ui.personaje

import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed

// --- Paso aprender hechizo ---

internal suspend fun aprenderHechizoPaso(
    id: String,
    trasfondo: String,
    saber: String,
): ResultadoRed<EstadoCreacion> =
    ApiPersonajes.aprenderHechizo(id, trasfondo, saber)
