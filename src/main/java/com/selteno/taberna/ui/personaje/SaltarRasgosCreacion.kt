package com.selteno.taberna.ui.personaje

import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed

/** Salta el paso de rasgos. */
suspend fun saltarRasgosCreacion(token: String, id: String): ResultadoRed<EstadoCreacion> =
    ApiPersonajes.saltarRasgos(token, id)
