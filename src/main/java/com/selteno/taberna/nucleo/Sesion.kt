package com.selteno.taberna.nucleo

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.selteno.taberna.nucleo.red.ApiCuentas
import com.selteno.taberna.nucleo.red.CausaFallo
import com.selteno.taberna.nucleo.red.ResultadoRed
import com.selteno.taberna.nucleo.red.UsuarioSelteNo

/**
 * La sesión de la cuenta: el token, el usuario y el último email usado.
 *
 * El token y el email se guardan en las preferencias con `edit().apply()`, igual que
 * en [Idioma].
 */
object Sesion {

    private const val FICHERO_PREFERENCIAS = "selteno.preferencias"
    private const val CLAVE_TOKEN = "sesion.token"
    private const val CLAVE_EMAIL = "sesion.email"

    var token: String? = null
        private set

    /** Los datos de la cuenta con sesión abierta, o null si no hay ninguna. */
    var usuario by mutableStateOf<UsuarioSelteNo?>(null)
        private set

    /** Si la cuenta con sesión abierta es de superusuario. */
    val esSuperusuario: Boolean get() = usuario?.superusuario == true

    /**
     * El último email con el que se abrió sesión, para no tener que teclearlo otra vez.
     */
    var ultimoEmail: String = ""
        private set

    private var preferencias: SharedPreferences? = null

    /** Lee la sesión guardada. Idempotente, y obligatoria antes del primer frame. */
    fun inicializar(contexto: Context) {
        if (preferencias != null) return
        val bolsa = contexto.applicationContext.getSharedPreferences(FICHERO_PREFERENCIAS, Context.MODE_PRIVATE)
        preferencias = bolsa
        // Only the token is read here; usuario stays null until restaurar succeeds.
        token = bolsa.getString(CLAVE_TOKEN, null)
        // Guards against a null from getString so ultimoEmail is never null.
        ultimoEmail = bolsa.getString(CLAVE_EMAIL, "") ?: ""
    }

    /** ¿Hay un token guardado que comprobar? */
    fun hayTokenGuardado(): Boolean = !token.isNullOrBlank()

    /**
     * Pide los datos de la cuenta con el token guardado. Devuelve si la sesión sigue válida.
     *
     * Sólo una sesión caducada o unas credenciales rechazadas borran el token; cualquier otro
     * fallo lo conserva.
     */
    suspend fun restaurar(): Boolean {
        // Without a token there is nothing to check, and no network call is made.
        val actual = token ?: return false
        return when (val respuesta = ApiCuentas.yo(actual)) {
            is ResultadoRed.Exito -> {
                usuario = respuesta.valor
                // A successful restore refreshes the stored email with the one the server returns.
                recordarEmail(respuesta.valor.email)
                true
            }
            is ResultadoRed.Fallo -> {
                // Any other cause, such as a network failure, keeps the token so a later restore
                // can retry.
                if (respuesta.causa == CausaFallo.SESION_CADUCADA || respuesta.causa == CausaFallo.CREDENCIALES) {
                    olvidarToken()
                }
                false
            }
        }
    }

    /** Abre la sesión con el token recibido y lo guarda. */
    fun abrir(nuevoToken: String, quien: UsuarioSelteNo) {
        token = nuevoToken
        usuario = quien
        // Memory is updated first, so the session is usable even if preferences were never set up.
        preferencias?.edit()?.putString(CLAVE_TOKEN, nuevoToken)?.apply()
        recordarEmail(quien.email)
    }

    /**
     * Cierra la sesión y avisa al servidor.
     */
    suspend fun cerrar() {
        val actual = token
        // Clears token, user and stored token before the suspending call, so cancellation or
        // failure of salir cannot leave a session open locally.
        olvidarToken()
        // El token se olvida antes de avisar al servidor: la sesión local queda cerrada pase lo que pase.
        if (actual != null) ApiCuentas.salir(actual)
    }

    private fun olvidarToken() {
        // usuario is Compose state, so clearing it recomposes screens that depend on the session.
        token = null
        usuario = null
        preferencias?.edit()?.remove(CLAVE_TOKEN)?.apply()
    }

    private fun recordarEmail(email: String) {
        // Written on every successful open or restore, so the last account used always prefills
        // the login.
        ultimoEmail = email
        preferencias?.edit()?.putString(CLAVE_EMAIL, email)?.apply()
    }
}
