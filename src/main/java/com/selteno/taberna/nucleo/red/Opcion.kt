package com.selteno.taberna.nucleo.red

import org.json.JSONArray
import org.json.JSONObject

/** Un valor posible de un campo elegible, con su explicación si la hay. */
data class Opcion(
    val valor: String,
    val descripcion: String = "",
) {
    companion object {
        /**
         * Non-object entries are dropped. A missing "descripcion" reads as "", the same as the
         * constructor default.
         */
        fun listaDe(array: JSONArray?): List<Opcion> = buildList {
            for (i in 0 until (array?.length() ?: 0)) {
                val o = array?.optJSONObject(i) ?: continue
                add(Opcion(valor = o.optString("valor"), descripcion = o.optString("descripcion")))
            }
        }
    }
}
