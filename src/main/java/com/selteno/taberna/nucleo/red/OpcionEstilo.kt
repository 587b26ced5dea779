/*
 * Builds the weapon-style options from a server JSON array, one OpcionEstilo per object entry.
 * Scalar fields are read with org.json opt getters, which fall back to defaults, and each hand's
 * weapon list is handed to Arma.listaDe.
 */
package com.selteno.taberna.nucleo.red

import org.json.JSONArray
import org.json.JSONObject

/**
 * Una forma de llevar las armas, con las armas de cada mano, si está permitida y, si no, el motivo.
 */
data class OpcionEstilo(
    val id: String,
    val nombre: String,
    val descripcion: String,
    val armas: List<Arma>,
    val armasManoNoHabil: List<Arma>,
    val pideSegundaArma: Boolean,
    val llevaEscudo: Boolean,
    val permitido: Boolean,
    val motivo: String,
) {
    companion object {
        /**
         * A null array gives an empty list. Entries that are not JSON objects are skipped, so
         * [obj, 5, obj] yields two options.
         */
        fun listaDe(array: JSONArray?): List<OpcionEstilo> = buildList {
            for (i in 0 until (array?.length() ?: 0)) {
                val o = array?.optJSONObject(i) ?: continue
                // Missing keys read as "" or false, so an absent "permitido" makes the style count
                // as not allowed.
                add(
                    OpcionEstilo(
                        id = o.optString("id"),
                        nombre = o.optString("nombre"),
                        descripcion = o.optString("descripcion"),
                        armas = Arma.listaDe(o.optJSONArray("armas")),
                        armasManoNoHabil = Arma.listaDe(o.optJSONArray("armasManoNoHabil")),
                        pideSegundaArma = o.optBoolean("pideSegundaArma"),
                        llevaEscudo = o.optBoolean("llevaEscudo"),
                        permitido = o.optBoolean("permitido"),
                        motivo = o.optString("motivo"),
                    )
                )
            }
        }
    }
}
