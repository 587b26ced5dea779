package com.selteno.taberna.ui.personaje

import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed

// --- Paso elección de armadura ---

internal suspend fun elegirArmaduraPaso(
    token: String,
    id: String,
    pack: String,
): ResultadoRed<EstadoCreacion> =
    ApiPersonajes.elegirArmadura(token, id, pack)
