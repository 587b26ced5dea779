package com.selteno.taberna.ui.personaje

import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed

/**
 * Rolls traits for character id under the given background, delegating to ApiPersonajes; no local
 * state changes.
 */
internal suspend fun tirarRasgosPaso(id: String, trasfondo: String): ResultadoRed<EstadoCreacion> =
    ApiPersonajes.tirarRasgos(id, trasfondo)
