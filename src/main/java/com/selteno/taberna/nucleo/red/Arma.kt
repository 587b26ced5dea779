/*
 * Holds one catalog weapon and builds a list of them from a JSON array, one per object entry.
 */
package com.selteno.taberna.nucleo.red

import org.json.JSONArray

/** Arma de combate del catálogo. */
data class Arma(
    val id: String,
    val nombre: String,
    val categoria: String,
    val fuerza: Int,
    val ataqueTecnico: Boolean,
    val dano: String,
    val critico: String,
    val alcance: Int,
    val exotica: Boolean,
    val deLaCasa: Boolean
) {
    companion object {
        /**
         * A null array gives an empty list; missing keys take the org.json opt defaults (empty
         * string, 0, false) instead of throwing.
         */
        fun listaDe(array: JSONArray?): List<Arma> = buildList {
            val total = array?.length() ?: 0
            for (i in 0 until total) {
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                val o = array?.optJSONObject(i) ?: continue
                add(
                    Arma(
                        id = o.optString("id"),
                        nombre = o.optString("nombre"),
                        categoria = o.optString("categoria"),
                        fuerza = o.optInt("fuerza"),
                        ataqueTecnico = o.optBoolean("ataqueTecnico"),
                        dano = o.optString("dano"),
                        critico = o.optString("critico"),
                        alcance = o.optInt("alcance"),
                        exotica = o.optBoolean("exotica"),
                        deLaCasa = o.optBoolean("deLaCasa")
                    )
                )
            }
        }
    }
}
