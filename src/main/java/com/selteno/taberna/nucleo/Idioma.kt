package com.selteno.taberna.nucleo

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.selteno.taberna.nucleo.traducciones.TRADUCCIONES_ALEMAN
import com.selteno.taberna.nucleo.traducciones.TRADUCCIONES_CHINO
import com.selteno.taberna.nucleo.traducciones.TRADUCCIONES_FRANCES
import com.selteno.taberna.nucleo.traducciones.TRADUCCIONES_INGLES
import com.selteno.taberna.nucleo.traducciones.TRADUCCIONES_ITALIANO
import com.selteno.taberna.nucleo.traducciones.TRADUCCIONES_JAPONES
import com.selteno.taberna.nucleo.traducciones.TRADUCCIONES_PORTUGUES
import com.selteno.taberna.nucleo.traducciones.TRADUCCIONES_RUSO
import java.util.Locale

/**
 * El reloj maestro del idioma. La lengua activa vive aquí como estado Compose,
 * de modo que cualquier composable que lea `t()` o `actual` se recompone
 * sola cuando cambia.
 *
 * Si una cadena no está en el diccionario del idioma actual, se muestra en
 * español.
 *
 * Se recuerda entre arranques: la lengua se guarda en cuanto cambia y se lee
 * al abrirse.
 */
object Idioma {

    private const val FICHERO_PREFERENCIAS = "selteno.preferencias"
    private const val CLAVE_IDIOMA = "idioma"

    /** Lengua activa de la interfaz. */
    var actual by mutableStateOf(Lengua.ESPANOL)
        private set

    private var preferencias: SharedPreferences? = null

    /**
     * Lee la lengua guardada. Idempotente. Hay que llamarlo antes de crear la
     * ventana: el usuario no debe ver un frame en el idioma por defecto y luego
     * parpadear a su elección.
     */
    fun inicializar(contexto: Context) {
        // A second call, such as after activity recreation, keeps the state already loaded instead
        // of rereading storage.
        if (preferencias != null) return
        val bolsa = contexto.applicationContext.getSharedPreferences(FICHERO_PREFERENCIAS, Context.MODE_PRIVATE)
        preferencias = bolsa
        // Si el usuario nunca eligió, usa el idioma del sistema si lo hablamos; en otro caso, español.
        actual = porCodigo(bolsa.getString(CLAVE_IDIOMA, null)) ?: idiomaDelSistema()
    }

    /** Elige la lengua y la guarda: sobrevive a matar el proceso. */
    fun cambiar(lengua: Lengua) {
        // Skipping an unchanged language avoids a needless write and state change.
        if (lengua != actual) {
            actual = lengua
            // apply writes asynchronously; before inicializar runs the change lives only in
            // memory.
            preferencias?.edit()?.putString(CLAVE_IDIOMA, lengua.codigo)?.apply()
        }
    }

    /** Traduce una cadena de la UI. En español, español y sanseacabó. */
    fun t(textoEnEspanol: String): String {
        // Spanish needs no lookup: the keys of every dictionary are the Spanish texts themselves.
        if (actual == Lengua.ESPANOL) return textoEnEspanol
        // A missing dictionary or a missing entry both fall back to the Spanish text, so t never
        // returns empty on a miss.
        return diccionarios[actual]?.get(textoEnEspanol) ?: textoEnEspanol
    }

    /**
     * El idioma del sistema, si lo tenemos: `Locale.language` es el código de dos letras que
     * lee `Lengua.codigo`. Un idioma que no esté en `Lengua` cae a español.
     */
    private fun idiomaDelSistema(): Lengua = porCodigo(Locale.getDefault().language) ?: Lengua.ESPANOL

    /**
     * Compares exact lowercase codes; a null code matches no language.
     */
    private fun porCodigo(codigo: String?): Lengua? = Lengua.entries.firstOrNull { it.codigo == codigo }

    /**
     * Spanish has no entry here; t returns before reaching this map.
     */
    private val diccionarios: Map<Lengua, Map<String, String>> = mapOf(
        Lengua.INGLES to TRADUCCIONES_INGLES,
        Lengua.ALEMAN to TRADUCCIONES_ALEMAN,
        Lengua.ITALIANO to TRADUCCIONES_ITALIANO,
        Lengua.PORTUGUES to TRADUCCIONES_PORTUGUES,
        Lengua.RUSO to TRADUCCIONES_RUSO,
        Lengua.JAPONES to TRADUCCIONES_JAPONES,
        Lengua.CHINO to TRADUCCIONES_CHINO,
        Lengua.FRANCES to TRADUCCIONES_FRANCES,
    )
}
