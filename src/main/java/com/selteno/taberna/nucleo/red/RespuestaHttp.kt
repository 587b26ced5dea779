package com.selteno.taberna.nucleo.red

import org.json.JSONObject

/**
 * La respuesta genérica de una llamada HTTP.
 * [codigo] 2xx = todo ok; si no, [cuerpo] puede llevar {"error": ...}. Se lee con [json] o [errorDelServidor].
 */
data class RespuestaHttp(val codigo: Int, val cuerpo: String) {
    val correcta: Boolean get() = codigo in 200..299
    /**
     * An unparseable or empty body yields an empty object, so callers never see a parse exception
     * here.
     */
    fun json(): JSONObject = try { JSONObject(cuerpo) } catch (_: Exception) { JSONObject() }
    /**
     * A blank or absent "error" value returns null, never an empty string.
     */
    fun errorDelServidor(): String? = json().optString("error").ifBlank { null }
}
