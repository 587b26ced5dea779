/*
 * Builds ParametroTalento values from a server JSON array, one per object entry; OpcionesTalentos
 * keeps this list and finds an entry by talent name.
 */
package com.selteno.taberna.nucleo.red

import org.json.JSONArray
import org.json.JSONObject

/**
 * Un talento que el servidor marca como configurable, con sus opciones.
 */
data class ParametroTalento(
    val talento: String,
    val tipo: String,
    val que: String,
    val opciones: List<String>,
) {
    companion object {
        fun listaDe(array: JSONArray?): List<ParametroTalento> = buildList {
            // A null array counts as length 0 and gives an empty list.
            for (i in 0 until (array?.length() ?: 0)) {
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array, and missing text fields become empty strings.
                val o = array?.optJSONObject(i) ?: continue
                add(ParametroTalento(
                    talento = o.optString("talento"),
                    tipo = o.optString("tipo"),
                    que = o.optString("que"),
                    opciones = listaDeTextos(o.optJSONArray("opciones")),
                ))
            }
        }
    }
}
