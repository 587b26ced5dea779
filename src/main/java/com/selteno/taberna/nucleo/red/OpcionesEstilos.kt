/*
 * Parses style options from JSON and answers two questions over them: whether every row is filled,
 * and which style has a given id.
 */
package com.selteno.taberna.nucleo.red

import org.json.JSONObject

data class OpcionesEstilos(
    val filas: List<FilaEstilo>,
    val cuantosEscoger: Int,
    val cuantosFaltan: Int,
    val estilos: List<OpcionEstilo>,
    val peleaDesarmada: Boolean,
    val fuerza: Int,
    val ambidiestro: Boolean
) {
    /**
     * An empty filas list gives false even when cuantosFaltan is 0, which is also the value a
     * missing key reads as.
     */
    val todasPuestas: Boolean get() = filas.isNotEmpty() && cuantosFaltan == 0

    /**
     * A linear search that returns the first match, so with duplicate ids the later entries are
     * never returned; an unknown id gives null.
     */
    fun estiloDe(id: String): OpcionEstilo? = estilos.firstOrNull { it.id == id }

    companion object {
        fun desdeJson(json: JSONObject?): OpcionesEstilos? {
            if (json == null) return null
            return OpcionesEstilos(
                filas = FilaEstilo.listaDe(json.optJSONArray("filas")),
                cuantosEscoger = json.optInt("cuantosEscoger"),
                cuantosFaltan = json.optInt("cuantosFaltan"),
                estilos = OpcionEstilo.listaDe(json.optJSONArray("estilos")),
                peleaDesarmada = json.optBoolean("peleaDesarmada"),
                fuerza = json.optInt("fuerza"),
                ambidiestro = json.optBoolean("ambidiestro")
            )
        }
    }
}
