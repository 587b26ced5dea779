/*
 * Turns an optional JSON object into immutable armour options, handing the packs and restrictions
 * arrays to the list parsers of PackArmadura and RestriccionArmadura.
 */
package com.selteno.taberna.nucleo.red

import org.json.JSONObject

data class OpcionesArmadura(
    val nivelMaximo: Int,
    val topePorSaber: Int,
    val packs: List<PackArmadura>,
    val proteccionSinArmadura: Int,
    val luchaDesnudo: Boolean,
    val restricciones: List<RestriccionArmadura>
) {
    companion object {
        fun desdeJson(json: JSONObject?): OpcionesArmadura? {
            // A null input yields null rather than a default object, so callers must handle
            // absence.
            if (json == null) return null
            return OpcionesArmadura(
                nivelMaximo = json.optInt("nivelMaximo"),
                topePorSaber = json.optInt("topePorSaber", -1),
                packs = PackArmadura.listaDe(json.optJSONArray("packs")),
                proteccionSinArmadura = json.optInt("proteccionSinArmadura"),
                luchaDesnudo = json.optBoolean("luchaDesnudo"),
                restricciones = RestriccionArmadura.listaDe(json.optJSONArray("restricciones"))
            )
        }
    }
}
