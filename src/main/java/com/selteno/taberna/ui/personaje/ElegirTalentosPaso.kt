/*
 * Reads talents and talent choices from Compose state and sends them through
 * ApiPersonajes.elegirTalentos, returning its result.
 */
package com.selteno.taberna.ui.personaje

import androidx.compose.runtime.MutableState
import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed

internal suspend fun elegirTalentosPaso(
    token: String,
    id: String,
    talentosElegidos: MutableState<List<String>>,
    eleccionesTalento: MutableState<Map<String, String>>,
): ResultadoRed<EstadoCreacion> {
    // Read once before the suspend call, so later state edits don't alter this request.
    val talentos = talentosElegidos.value
    val elecciones = eleccionesTalento.value
    return ApiPersonajes.elegirTalentos(token, id, talentos, elecciones)
}
