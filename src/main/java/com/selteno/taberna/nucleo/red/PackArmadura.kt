package com.selteno.taberna.nucleo.red

import org.json.JSONArray
import org.json.JSONObject

/**
 * Un pack de armadura que el servidor da como permitido o no.
 * El cliente no decide el permiso.
 */
data class PackArmadura(
    val id: String,
    val nombre: String,
    val nivel: Int,
    val proteccion: Int,
    val piezas: List<PiezaArmadura>,
    val permitido: Boolean,  // dado por el servidor
    val motivo: String,
    val aviso: String,
) {
    companion object {
        fun listaDe(array: JSONArray?): List<PackArmadura> = buildList {
            for (i in 0 until (array?.length() ?: 0)) {
                // Entries that are not JSON objects are skipped, so the result can be shorter than
                // the array and indices do not line up.
                val o = array?.optJSONObject(i) ?: continue
                // A missing "permitido" reads as false, so the pack counts as not allowed; missing
                // texts become empty strings and missing numbers 0.
                add(PackArmadura(
                    id = o.optString("id"),
                    nombre = o.optString("nombre"),
                    nivel = o.optInt("nivel"),
                    proteccion = o.optInt("proteccion"),
                    piezas = PiezaArmadura.listaDe(o.optJSONArray("piezas")),
                    permitido = o.optBoolean("permitido"),
                    motivo = o.optString("motivo"),
                    aviso = o.optString("aviso"),
                ))
            }
        }
    }
}
