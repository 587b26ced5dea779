/*
 * Reads skill-point options from JSON, including a nested spell block parsed by
 * OpcionesHechizos.desdeJson.
 */
package com.selteno.taberna.nucleo.red

import org.json.JSONObject

data class OpcionesHabilidades(
    val grupos: List<String>,
    val totales: Int,
    val gastados: Int,
    val libres: Int,
    val enHechizos: Int,
    val hechizos: OpcionesHechizos?
) {
    companion object {
        fun desdeJson(json: JSONObject?): OpcionesHabilidades? {
            if (json == null) return null
            return OpcionesHabilidades(
                grupos = listaDeTextos(json.optJSONArray("grupos")),
                totales = json.optInt("totales"),
                gastados = json.optInt("gastados"),
                libres = json.optInt("libres"),
                enHechizos = json.optInt("enHechizos"),
                hechizos = OpcionesHechizos.desdeJson(json.optJSONObject("hechizos"))
            )
        }
    }
}
