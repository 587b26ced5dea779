package com.selteno.taberna.ui.personaje

import androidx.compose.runtime.MutableState
import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed

/**
 * Reads the current selections from the two states and sends them as one request; the states are
 * read, never written here.
 */
internal suspend fun elegirTalentosPaso(
    id: String,
    trasfondo: String,
    talentosElegidosDelegate: MutableState<List<String>>,
    eleccionesTalentoDelegate: MutableState<Map<String, String>>,
): ResultadoRed<EstadoCreacion> {
    // Values are captured before the suspending call, so later edits to the states do not change
    // this request.
    val talentos = talentosElegidosDelegate.value
    val elecciones = eleccionesTalentoDelegate.value
    return ApiPersonajes.elegirTalentos(id, trasfondo, talentos, elecciones)
}
