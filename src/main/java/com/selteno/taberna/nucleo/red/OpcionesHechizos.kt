package com.selteno.taberna.nucleo.red

import org.json.JSONObject

/**
 * Lo que el servidor ofrece al conjurador para los hechizos.
 * costeEnBloques = bloques que cuesta cada uno (6 si el servidor no lo indica).
 */
data class OpcionesHechizos(
    val saberes: List<SaberOfrecido>,
    val costeEnBloques: Int,
    val maximo: Int,
    val conocidos: Int,
    val poder: Int,
) {
    companion object {
        /**
         * A null object gives null rather than an options object with defaults.
         */
        fun desdeJson(json: JSONObject?): OpcionesHechizos? {
            json ?: return null
            // Missing numeric fields read as 0, except the cost per spell, which falls back to 6
            // blocks.
            return OpcionesHechizos(
                saberes = SaberOfrecido.listaDe(json.optJSONArray("saberes")),
                costeEnBloques = json.optInt("costeEnBloques", 6),
                maximo = json.optInt("maximo"),
                conocidos = json.optInt("conocidos"),
                poder = json.optInt("poder"),
            )
        }
    }
}
