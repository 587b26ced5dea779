/*
 * Turns a JSON array of style entries into a list of immutable EstiloFicha records for the
 * character sheet. Parsing is lenient: missing keys take the org.json defaults, an empty string
 * for text and 0 for numbers, so a record is always produced for every object element. The armas
 * list is built by listaDeTextos from the nested "armas" array.
 */
package com.selteno.taberna.nucleo.red

import org.json.JSONArray

/** Estilo de combate de una habilidad tal como se muestra en la ficha. */
data class EstiloFicha(
    val habilidad: String,
    val nombre: String,
    val armas: List<String>,
    val critico: String,
    val dadosAtaque: Int,
    val dadosDefensa: Int,
    val tacTexto: String,
    val alcance: Int,
    val dano: String,
    val porcentajeBase: Int,
    val bonificadorAtaque: Int,
    val penalizacionEstilo: Int,
    val porcentajeTotal: Int,
    val atributoAtaque: String,
) {
    companion object {
        fun listaDe(array: JSONArray?): List<EstiloFicha> = buildList {
            // A null array gives n = 0, so the loop never runs and the result is an empty list.
            val n = array?.length() ?: 0
            for (i in 0 until n) {
                // Output keeps the array order but skips non-objects: for [obj, 5, obj],
                // optJSONObject returns null for the number and continue drops it, giving two
                // entries.
                val j = array?.optJSONObject(i) ?: continue
                add(
                    EstiloFicha(
                        habilidad = j.optString("habilidad"),
                        nombre = j.optString("nombre"),
                        armas = listaDeTextos(j.optJSONArray("armas")),
                        critico = j.optString("critico"),
                        dadosAtaque = j.optInt("dadosAtaque"),
                        dadosDefensa = j.optInt("dadosDefensa"),
                        tacTexto = j.optString("tacTexto"),
                        alcance = j.optInt("alcance"),
                        dano = j.optString("dano"),
                        porcentajeBase = j.optInt("porcentajeBase"),
                        bonificadorAtaque = j.optInt("bonificadorAtaque"),
                        penalizacionEstilo = j.optInt("penalizacionEstilo"),
                        porcentajeTotal = j.optInt("porcentajeTotal"),
                        atributoAtaque = j.optString("atributoAtaque"),
                    ),
                )
            }
        }
    }
}
