/*
 * Holds the draft of a character sheet as an immutable value and rebuilds it from a JSON object;
 * every field has a default, so a partial or absent object still yields a usable draft.
 */
package com.selteno.taberna.nucleo.red

import org.json.JSONObject

/**
 * Lo esencial de una ficha mientras se construye el borrador.
 */
data class Borrador(
    val nombre: String = "",
    val raza: String = "",
    val senda: String = "",
    val profesion: String = "",
    val nivel: Int = 1,
    val aspecto: Int = 0,
    val atributos: Map<String, Int> = emptyMap(),
    val talentosElegidos: List<String> = emptyList(),
    val bloques: Map<String, Int> = emptyMap(),
    val rasgoEspecial: String = "",
    val eventoJuventud: String = "",
) {
    companion object {
        /**
         * Missing keys keep the defaults: optString gives empty text, nivel falls back to 1 and
         * aspecto to 0.
         */
        fun desdeJson(json: JSONObject?): Borrador {
            if (json == null) return Borrador()
            // optJSONObject and optJSONArray return null when the key is absent or holds another
            // type, and that null is passed on to the helpers.
            return Borrador(
                nombre = json.optString("nombre"),
                raza = json.optString("raza"),
                senda = json.optString("senda"),
                profesion = json.optString("profesion"),
                nivel = json.optInt("nivel", 1),
                aspecto = json.optInt("aspecto"),
                atributos = mapaDeEnteros(json.optJSONObject("atributos")),
                talentosElegidos = listaDeTextos(json.optJSONArray("talentosElegidos")),
                bloques = mapaDeEnteros(json.optJSONObject("bloques")),
                rasgoEspecial = json.optString("rasgoEspecial"),
                eventoJuventud = json.optString("eventoJuventud"),
            )
        }
    }
}
