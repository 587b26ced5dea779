package com.selteno.taberna.ui.personaje

import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed

/** --- Paso confirmación de habilidades --- */

internal suspend fun confirmarHabilidadesPaso(token: String, id: String): ResultadoRed<EstadoCreacion> =
    ApiPersonajes.confirmarHabilidades(token, id)
