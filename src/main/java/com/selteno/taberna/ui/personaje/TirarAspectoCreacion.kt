package com.selteno.taberna.ui.personaje

import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed

/** Tira el aspecto. */
suspend fun tirarAspectoCreacion(token: String, id: String): ResultadoRed<EstadoCreacion> =
    ApiPersonajes.tirarAspecto(token, id)
