package com.selteno.taberna.ui.personaje

import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed

/** Fija la senda. */
suspend fun elegirSendaCreacion(primero: String, segundo: String, senda: String): ResultadoRed<EstadoCreacion> =
    ApiPersonajes.elegirSenda(primero, segundo, senda)
