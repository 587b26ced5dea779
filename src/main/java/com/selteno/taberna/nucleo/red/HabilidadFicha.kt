package com.selteno.taberna.nucleo.red

import org.json.JSONArray
import org.json.JSONObject

/**
 * Una habilidad de la ficha: bloques (con los máximos y lo que falta para el siguiente escalón),
 * la afinidad y lo que aportan el atributo y las fuentes externas al total.
 */
data class HabilidadFicha(
    val nombre: String,
    val grupo: String,
    val bloquesBase: Int,
    val bloquesAnadidos: Int,
    val bloquesTotales: Int,
    val base: Int,
    val bonAtributo: Int,
    val bonExterno: Int,
    val total: Int,
    val afinidad: Int,
    val bloquesMaximos: Int,
    val hastaSiguienteEscalon: Int,
) {
    /** Con afinidad 0 la habilidad está prohibida. */
    val prohibida: Boolean get() = afinidad == PROHIBIDA
    /**
     * True only when afinidad is AFIN (2). Any other value, including an unexpected one, counts as
     * not afin.
     */
    val afin: Boolean get() = afinidad == AFIN

    companion object {
        // Valores posibles de la afinidad.
        const val PROHIBIDA = 0
        /**
         * Readers treat 0 as prohibited. A missing "afinidad" field also reads as 0, so a
         * habilidad without that field comes out prohibited.
         */
        const val NO_AFIN = 1
        const val AFIN = 2

        fun listaDe(array: JSONArray?): List<HabilidadFicha> = buildList {
            // A null array yields an empty list rather than an error.
            for (i in 0 until (array?.length() ?: 0)) {
                // Entries that are not JSON objects are skipped, so the result can be shorter than
                // the array. Missing fields fall back to "" or 0.
                val o = array?.optJSONObject(i) ?: continue
                add(
                    HabilidadFicha(
                        nombre = o.optString("nombre"),
                        grupo = o.optString("grupo"),
                        bloquesBase = o.optInt("bloquesBase"),
                        bloquesAnadidos = o.optInt("bloquesAnadidos"),
                        bloquesTotales = o.optInt("bloquesTotales"),
                        base = o.optInt("base"),
                        bonAtributo = o.optInt("bonAtributo"),
                        bonExterno = o.optInt("bonExterno"),
                        total = o.optInt("total"),
                        afinidad = o.optInt("afinidad"),
                        bloquesMaximos = o.optInt("bloquesMaximos"),
                        hastaSiguienteEscalon = o.optInt("hastaSiguienteEscalon"),
                    )
                )
            }
        }
    }
}
