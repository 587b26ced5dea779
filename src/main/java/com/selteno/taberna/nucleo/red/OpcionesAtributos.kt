/*
 * Builds attribute options from an optional JSON object, passing nested objects to shared map
 * helpers and to PuntosSenda.desdeJson for the free and total point sets.
 */
package com.selteno.taberna.nucleo.red

import org.json.JSONObject

data class OpcionesAtributos(
    val maximos: Map<String, Int>,
    val minimo: Int,
    val libres: PuntosSenda,
    val totales: PuntosSenda,
    val grupos: Map<String, String>
) {
    companion object {
        fun desdeJson(json: JSONObject?): OpcionesAtributos? {
            if (json == null) return null
            return OpcionesAtributos(
                maximos = mapaDeEnteros(json.optJSONObject("maximos")),
                minimo = json.optInt("minimo", 3),
                libres = PuntosSenda.desdeJson(json.optJSONObject("libres")),
                totales = PuntosSenda.desdeJson(json.optJSONObject("totales")),
                grupos = mapaDeTextos(json.optJSONObject("grupos"))
            )
        }
    }
}
