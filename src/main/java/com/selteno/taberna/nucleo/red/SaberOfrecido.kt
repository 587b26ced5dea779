package com.selteno.taberna.nucleo.red

import org.json.JSONArray

/**
 * Un saber que SelteNo ofrece a un personaje: los niveles que ya sabe y
 * cuál es el siguiente que le falta.
 */
data class SaberOfrecido(
    val saber: String,
    val aprendidos: List<HechizoAprendido>,
    /** Siguiente nivel a aprender, o 0 si no puede. */
    val siguienteNivel: Int,
    val siguienteNombre: String,
    /** Vacío si se puede aprender; si no, por qué no. */
    val motivo: String,
) {
    /** Si el siguiente nivel se puede aprender. */
    val sePuedeAprender: Boolean get() = motivo.isEmpty() && siguienteNivel > 0

    /**
     * Parses the server's list of offered knowledge. A null array gives an empty list, and entries
     * that are not objects are skipped rather than failing the whole list.
     */
    companion object {
        fun listaDe(array: JSONArray?): List<SaberOfrecido> = buildList {
            val n = array?.length() ?: 0
            for (i in 0 until n) {
                val o = array?.optJSONObject(i) ?: continue
                // Read before the nested build so a missing "aprendidos" key yields an empty list
                // instead of an error.
                val aprendidosJson = o.optJSONArray("aprendidos")
                add(
                    SaberOfrecido(
                        saber = o.optString("saber"),
                        aprendidos = buildList {
                            val m = aprendidosJson?.length() ?: 0
                            for (j in 0 until m) {
                                val a = aprendidosJson?.optJSONObject(j) ?: continue
                                // A missing "nivel" reads as 0 and a missing "nombre" as an empty
                                // string. Malformed entries are kept, not dropped.
                                add(HechizoAprendido(a.optInt("nivel"), a.optString("nombre")))
                            }
                        },
                        siguienteNivel = o.optInt("siguienteNivel"),
                        siguienteNombre = o.optString("siguienteNombre"),
                        motivo = o.optString("motivo"),
                    ),
                )
            }
        }
    }
}
