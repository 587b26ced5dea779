package com.selteno.taberna.ui.personaje

import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed

/** Reparte los atributos (mapa `atributo → valor`). */
suspend fun repartirAtributosCreacion(
    token: String,
    id: String,
    valores: Map<String, Int>,
): ResultadoRed<EstadoCreacion> = ApiPersonajes.repartirAtributos(token, id, valores)
