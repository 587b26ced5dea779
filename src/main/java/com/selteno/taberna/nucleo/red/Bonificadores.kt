/*
 * Holds a character's numeric modifiers and builds them from a JSON block, with every field
 * defaulting to zero so that a missing or partial block still gives a complete value. The
 * companion factory reads each key with lenient lookups and folds the nested ayudas object into
 * one display string.
 */
package com.selteno.taberna.nucleo.red

import org.json.JSONObject

/**
 * Damage bonus and ayudas are strings rather than numbers; both default to "0", and ayudas holds a
 * formatted count and percentage pair.
 */
data class Bonificadores(
    val bonificadorDano: String = "0",
    val bonificadorAtaque: Int = 0,
    val puntosVida: Int = 0,
    val dadosDefensa: Int = 0,
    val bonificadorAtaqueTecnico: Int = 0,
    val iniciativa: Int = 0,
    val dadosAtaque: Int = 0,
    val dadosEsquiva: Int = 0,
    val bonificadorEsquivar: Int = 0,
    val movimiento: Int = 0,
    val indiceExitoHechizo: Int = 0,
    val ayudas: String = "0",
    val maximoHechizos: Int = 0,
    val bonificadorExperiencia: Int = 0,
    val indiceExitoPlegaria: Int = 0,
    val puntosMagia: Int = 0,
    val liderazgo: Int = 0,
    val percepcion: Int = 0,
    val bonificadorAtaqueDistancia: Int = 0,
    val bonificadorSociales: Int = 0,
    val bonificadorInteraccion: Int = 0
) {

    companion object {

        /**
         * Fábrica para transformar un objeto [JSONObject]
         * en una instancia de [Bonificadores].
         *
         * @param json El bloque de bonificadores, o null.
         * @return Nueva instancia de [Bonificadores]; con valores por defecto si [json] es null.
         */
        fun desdeJson(json: JSONObject?): Bonificadores {
            // A null block returns the default instance, which equals the result for an empty JSON
            // object.
            if (json == null) return Bonificadores()

            // optJSONObject yields null when ayudas is absent or not an object, so both numbers
            // then fall back to 0 through the elvis operator.
            val ayudasJson = json.optJSONObject("ayudas")
            val ayudasCantidad = ayudasJson?.optInt("cantidad") ?: 0
            val ayudasPorcentaje = ayudasJson?.optInt("porcentaje") ?: 0

            // optInt returns 0 for missing or non-numeric keys, matching the constructor defaults.
            // Ayudas is formatted only when cantidad is non-zero: cantidad 2 and porcentaje 50
            // give "2/50%", while cantidad 0 gives "0" even if porcentaje is set.
            return Bonificadores(
                bonificadorDano = json.optString("bonificadorDano", "0"),
                bonificadorAtaque = json.optInt("bonificadorAtaque"),
                puntosVida = json.optInt("puntosVida"),
                dadosDefensa = json.optInt("dadosDefensa"),
                bonificadorAtaqueTecnico = json.optInt("bonificadorAtaqueTecnico"),
                iniciativa = json.optInt("iniciativa"),
                dadosAtaque = json.optInt("dadosAtaque"),
                dadosEsquiva = json.optInt("dadosEsquiva"),
                bonificadorEsquivar = json.optInt("bonificadorEsquivar"),
                movimiento = json.optInt("movimiento"),
                indiceExitoHechizo = json.optInt("indiceExitoHechizo"),
                ayudas = if (ayudasCantidad != 0) "$ayudasCantidad/$ayudasPorcentaje%" else "0",
                maximoHechizos = json.optInt("maximoHechizos"),
                bonificadorExperiencia = json.optInt("bonificadorExperiencia"),
                indiceExitoPlegaria = json.optInt("indiceExitoPlegaria"),
                puntosMagia = json.optInt("puntosMagia"),
                liderazgo = json.optInt("liderazgo"),
                percepcion = json.optInt("percepcion"),
                bonificadorAtaqueDistancia = json.optInt("bonificadorAtaqueDistancia"),
                bonificadorSociales = json.optInt("bonificadorSociales"),
                bonificadorInteraccion = json.optInt("bonificadorInteraccion")
            )
        }
    }
}
