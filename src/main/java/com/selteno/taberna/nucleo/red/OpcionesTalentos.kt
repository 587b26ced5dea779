package com.selteno.taberna.nucleo.red

import org.json.JSONObject

/**
 * Lo que el servidor ofrece al heroe para elegir talentos.
 */
data class OpcionesTalentos(
    val inherentes: List<Opcion>,     // de oficio, no se escogen
    val elegibles: List<Opcion>,      // lo disponible para elegir
    val cuantosEscoger: Int,          // puede ser 0
    val cuantosFaltan: Int,
    val parametros: List<ParametroTalento>,
) {
    /** Cuántos escoge: cuantosEscoger si es mayor que 0; si no, cuantosFaltan. */
    val aEscoger: Int get() = if (cuantosEscoger > 0) cuantosEscoger else cuantosFaltan

    /**
     * With duplicate talent names, only the first entry counts; an unknown talent gives null.
     */
    fun parametroDe(talento: String): ParametroTalento? = parametros.firstOrNull { it.talento == talento }

    companion object {
        /**
         * A null object gives null; missing counts read as 0, so aEscoger is then 0 too.
         */
        fun desdeJson(json: JSONObject?): OpcionesTalentos? {
            json ?: return null
            // Missing arrays become empty lists, so callers never see null lists.
            return OpcionesTalentos(
                inherentes = Opcion.listaDe(json.optJSONArray("inherentes")),
                elegibles = Opcion.listaDe(json.optJSONArray("elegibles")),
                cuantosEscoger = json.optInt("cuantosEscoger"),
                cuantosFaltan = json.optInt("cuantosFaltan"),
                parametros = ParametroTalento.listaDe(json.optJSONArray("parametros")),
            )
        }
    }
}
