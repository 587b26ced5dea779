package com.selteno.taberna.nucleo.red

import org.json.JSONObject

/** Estilo puesto en una habilidad; [desdeJson] da null si no hay. */
data class EstiloEquipado(
    val habilidad: String,
    val estilo: String,
    val nombre: String,
    val armaID: String,
    val armaSecundariaID: String,
    /** Si el estilo combate con escudo. */
    val conEscudo: Boolean,
    val derivadoDe: String,
) {
    companion object {
        /**
         * A null object gives null; otherwise absent keys become empty strings and conEscudo
         * becomes false, so an object missing every key still yields an instance.
         */
        fun desdeJson(j: JSONObject?): EstiloEquipado? = j?.let {
            EstiloEquipado(
                habilidad = it.optString("habilidad"),
                estilo = it.optString("estilo"),
                nombre = it.optString("nombre"),
                armaID = it.optString("armaID"),
                armaSecundariaID = it.optString("armaSecundariaID"),
                conEscudo = it.optBoolean("conEscudo"),
                derivadoDe = it.optString("derivadoDe"),
            )
        }
    }
}
