package com.selteno.taberna.ui.personaje

import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed

/** Fija la raza. */
suspend fun elegirRazaCreacion(token: String, id: String, raza: String): ResultadoRed<EstadoCreacion> =
    ApiPersonajes.elegirRaza(token, id, raza)
