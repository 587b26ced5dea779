package com.selteno.taberna.nucleo.red

import org.json.JSONArray
import org.json.JSONObject

/**
 * Una pieza de armadura: nombre, zona, nivel y protección.
 */
data class PiezaArmadura(
    val nombre: String,
    val zona: String,
    val nivel: Int,
    val proteccion: Double,
) {
    companion object {
        /** La lista de piezas; se saltan las entradas que no son objetos y los campos que falten toman su valor por defecto. */
        fun listaDe(array: JSONArray?): List<PiezaArmadura> =
            (0 until (array?.length() ?: 0)).mapNotNull { i ->
                val o = array?.optJSONObject(i) ?: return@mapNotNull null
                // Missing "nombre" or "zona" become empty strings and a missing "nivel" becomes 0,
                // so a half-filled entry still yields a piece rather than being dropped.
                PiezaArmadura(o.optString("nombre"), o.optString("zona"), o.optInt("nivel"),
                    o.optDouble("proteccion", 0.0))
            }
    }
}
