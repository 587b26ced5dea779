package com.selteno.taberna.ui.personaje

import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed

/** Elige la profesión. */
suspend fun elegirProfesionCreacion(token: String, id: String, profesion: String): ResultadoRed<EstadoCreacion> =
    ApiPersonajes.elegirProfesion(token, id, profesion)
