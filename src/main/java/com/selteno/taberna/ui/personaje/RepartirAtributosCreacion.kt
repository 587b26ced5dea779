package com.selteno.taberna.ui.personaje

import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed

/** Reparte los atributos (mapa `atributo → valor`). */
suspend fun repartirAtributosCreacion(
    primero: String,
    segundo: String,
    valores: Map<String, Int>,
): ResultadoRed<EstadoCreacion> = ApiPersonajes.repartirAtributos(primero, segundo, valores)
