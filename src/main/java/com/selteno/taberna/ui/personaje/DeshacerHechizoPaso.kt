/*
 * Forwards the token, character id and saber unchanged to ApiPersonajes.deshacerHechizo and
 * returns its ResultadoRed<EstadoCreacion> as is.
 */
package com.selteno.taberna.ui.personaje

import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed

internal suspend fun deshacerHechizoPaso(
    token: String,
    id: String,
    saber: String,
): ResultadoRed<EstadoCreacion> =
    ApiPersonajes.deshacerHechizo(token, id, saber)
