/*
 * Parses per-skill rows, each with a base value and the equipped style decoded by
 * EstiloEquipado.desdeJson. When "elegido" is missing or not an object, elegido is null.
 */
package com.selteno.taberna.nucleo.red

import org.json.JSONArray

/**
 * Resumen de una habilidad: [elegido] trae el estilo puesto, o null si no hay ninguno.
 */
data class FilaEstilo(
    val habilidad: String,
    val base: Int,
    val elegido: EstiloEquipado?,
) {
    /**
     * True only when a style was decoded for this row.
     */
    val puesta: Boolean get() = elegido != null

    companion object {
        fun listaDe(array: JSONArray?): List<FilaEstilo> = buildList {
            // A null array yields an empty list, and non-object elements are skipped.
            val n = array?.length() ?: 0
            for (i in 0 until n) {
                val j = array?.optJSONObject(i) ?: continue
                add(
                    FilaEstilo(
                        habilidad = j.optString("habilidad"),
                        base = j.optInt("base"),
                        elegido = EstiloEquipado.desdeJson(j.optJSONObject("elegido")),
                    ),
                )
            }
        }
    }
}
