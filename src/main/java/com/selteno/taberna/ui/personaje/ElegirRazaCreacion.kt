package com.selteno.taberna.ui.personaje

import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed

/** Fija la raza. */
suspend fun elegirRazaCreacion(primero: String, segundo: String, raza: String): ResultadoRed<EstadoCreacion> =
    ApiPersonajes.elegirRaza(primero, segundo, raza)
