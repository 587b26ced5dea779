package com.selteno.taberna.nucleo.red

import org.json.JSONArray
import org.json.JSONObject

/**
 * Lectura tolerante de objetos y listas JSON: sin datos se devuelve una colección vacía, y en
 * [mapaDeTextos] un valor numérico o booleano vuelve como texto.
 */
fun mapaDeEnteros(json: JSONObject?): Map<String, Int> {
    // Missing or non-numeric values become 0 instead of failing, so a 0 here can also mean the
    // value was absent.
    if (json == null) return emptyMap()
    return buildMap { for (clave in json.keys()) put(clave, json.optInt(clave)) }
}

fun mapaDeTextos(json: JSONObject?): Map<String, String> {
    if (json == null) return emptyMap()
    return buildMap { for (clave in json.keys()) put(clave, json.optString(clave)) }
}

/**
 * A null array gives an empty list. A JSON null entry stays in place, so indexes keep matching the
 * array.
 */
fun listaDeTextos(array: JSONArray?): List<String> =
    buildList { for (i in 0 until (array?.length() ?: 0)) add(array?.optString(i).orEmpty()) }
