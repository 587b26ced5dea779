/*
 * Forwards all six string arguments, in the same order and unchanged, to
 * ApiPersonajes.elegirEstilo and returns its ResultadoRed<EstadoCreacion> without inspecting it.
 */
package com.selteno.taberna.ui.personaje

import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed

internal suspend fun elegirEstiloPaso(
    token: String,
    id: String,
    fila: String,
    estilo: String,
    arma: String,
    armaSecundaria: String,
): ResultadoRed<EstadoCreacion> =
    ApiPersonajes.elegirEstilo(token, id, fila, estilo, arma, armaSecundaria)
