package com.selteno.taberna.nucleo.red

import org.json.JSONObject

/** Los puntos de senda de un personaje, repartidos en físicos, mentales y sociales. */
data class PuntosSenda(
    val fisicos: Int = 0,
    val mentales: Int = 0,
    val sociales: Int = 0,
) {
    companion object {
        /**
         * A null object or any absent or non-numeric key gives 0, so an empty or missing block
         * reads as all zeros.
         */
        fun desdeJson(json: JSONObject?) =
            PuntosSenda(
                fisicos = json?.optInt("fisicos") ?: 0,
                mentales = json?.optInt("mentales") ?: 0,
                sociales = json?.optInt("sociales") ?: 0,
            )
    }

    /** Los puntos del grupo indicado; cualquier otro nombre cuenta como sociales. */
    fun de(grupo: String): Int =
        when (grupo) {
            "fisicos" -> fisicos
            "mentales" -> mentales
            else -> sociales
        }
}
