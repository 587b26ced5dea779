package com.selteno.taberna.nucleo

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Ajustes que el propio usuario conmuta: hoy, el audio.
 *
 * - [audio]: si la música se oye. Arranca activado.
 * - [alternarAudio]: lo enciende o lo apaga y lo guarda.
 */
object Ajustes {

    /**
     * Same file name as Idioma and Sesion, so all three share one preferences store and keys must
     * not collide.
     */
    private const val FICHERO_PREFERENCIAS = "selteno.preferencias"
    private const val CLAVE_AUDIO = "audio"

    var audio by mutableStateOf(true)
        private set

    private var preferencias: SharedPreferences? = null

    /** Lee del almacenamiento. Idempotente, y obligatoria antes del primer frame. */
    fun inicializar(contexto: Context) {
        if (preferencias != null) return
        val bolsa = contexto.applicationContext.getSharedPreferences(FICHERO_PREFERENCIAS, Context.MODE_PRIVATE)
        preferencias = bolsa
        // Defaults to true when nothing is stored, matching the initial state value.
        audio = bolsa.getBoolean(CLAVE_AUDIO, true)
    }

    fun alternarAudio() {
        audio = !audio
        // If inicializar was never called the toggle still changes state but is not persisted.
        preferencias?.edit()?.putBoolean(CLAVE_AUDIO, audio)?.apply()
    }
}
