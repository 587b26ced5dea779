package com.selteno.taberna.ui.personaje

import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed

/**
 * Rolls traits for the character [id] with the session [token], delegating to ApiPersonajes; no
 * local state changes.
 */
internal suspend fun tirarRasgosPaso(token: String, id: String): ResultadoRed<EstadoCreacion> =
    ApiPersonajes.tirarRasgos(token, id)
