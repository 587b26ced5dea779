package com.selteno.taberna.nucleo.red

import org.json.JSONArray
import org.json.JSONObject

/**
 * Una restricción que la armadura le pone a un Saber concreto, con su [explicacion] y si lo [bloquea].
 */
data class RestriccionArmadura(
    val saber: String,
    val explicacion: String,
    val bloquea: Boolean,
) {
    companion object {
        /** La lista de restricciones; se saltan las entradas que no son objetos y los campos que falten toman su valor por defecto. */
        fun listaDe(array: JSONArray?): List<RestriccionArmadura> =
            (0 until (array?.length() ?: 0)).mapNotNull { i ->
                val o = array?.optJSONObject(i) ?: return@mapNotNull null
                // Missing "saber" or "explicacion" become empty strings and a missing "bloquea"
                // reads as false, so an incomplete entry never blocks a Saber.
                RestriccionArmadura(o.optString("saber"), o.optString("explicacion"),
                    o.optBoolean("bloquea"))
            }
    }
}
