package com.selteno.taberna.ui.personaje

import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed

// --- Paso aprender hechizo ---

internal suspend fun aprenderHechizoPaso(
    token: String,
    id: String,
    saber: String,
): ResultadoRed<EstadoCreacion> =
    ApiPersonajes.aprenderHechizo(token, id, saber)
