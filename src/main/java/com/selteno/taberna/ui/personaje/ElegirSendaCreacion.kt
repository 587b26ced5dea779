package com.selteno.taberna.ui.personaje

import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed

/** Fija la senda. */
suspend fun elegirSendaCreacion(token: String, id: String, senda: String): ResultadoRed<EstadoCreacion> =
    ApiPersonajes.elegirSenda(token, id, senda)
