package com.selteno.taberna.ui.personaje

import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed

/** Confirma los estilos. */
internal suspend fun confirmarEstilosPaso(token: String, id: String): ResultadoRed<EstadoCreacion> =
    ApiPersonajes.confirmarEstilos(token, id)
