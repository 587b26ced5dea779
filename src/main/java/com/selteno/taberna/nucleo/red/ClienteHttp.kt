package com.selteno.taberna.nucleo.red

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Direcciones del servidor: EXTERNA para acceder desde fuera de casa,
 * LOCAL para la red de casa. Cada una se puede cambiar con una propiedad del sistema
 * (`taberna.base.externa`, `taberna.base.local`).
 */
val BASE_EXTERNA: String = System.getProperty("taberna.base.externa") ?: "http://taberna-servidor.example:8094"
val BASE_LOCAL: String = System.getProperty("taberna.base.local") ?: "http://192.168.1.137:8094"

internal const val ESPERA_LOCAL_MS = 6_000
internal const val ESPERA_EXTERNA_MS = 4_000

/**
 * Cliente HTTP del servidor: envía y recibe JSON probando varias rutas de acceso.
 */
object ClienteHttp {

    /**
     * Requests run on Dispatchers.IO threads, so a base chosen by one request must be visible to
     * the next.
     */
    @Volatile
    private var baseActiva: String? = null

    /**
     * Stays null until inicializar is called, and then hayConexion always reports a connection.
     */
    private var contexto: Context? = null

    /** Hay que llamarlo una vez al arrancar, con el Context de la aplicación. */
    fun inicializar(context: Context) {
        // The application context is kept so this singleton does not hold on to an Activity.
        contexto = context.applicationContext
    }

    /** La ruta que acertó la última vez. */
    fun rutaEnUso(): String? = baseActiva

    suspend fun post(ruta: String, cuerpo: JSONObject, token: String? = null): RespuestaHttp =
        peticion("POST", ruta, cuerpo, token)

    suspend fun get(ruta: String, token: String? = null): RespuestaHttp =
        peticion("GET", ruta, null, token)

    /**
     * Prueba las rutas en orden; la primera que responde queda como activa.
     * Si ninguna responde, lanza [FalloDeRed] indicando si el móvil tiene conexión.
     */
    private suspend fun peticion(
        metodo: String,
        ruta: String,
        cuerpo: JSONObject?,
        token: String?,
    ): RespuestaHttp = withContext(Dispatchers.IO) {
        var ultimoFallo: IOException? = null
        for (base in ordenDeBases()) {
            try {
                val respuesta = intentar(base, metodo, ruta, cuerpo, token)
                // Any HTTP response counts as success here, including 4xx and 5xx codes. Only an
                // IOException moves on to the next base.
                baseActiva = base
                return@withContext respuesta
            } catch (e: IOException) {
                ultimoFallo = e
                // Si falla la ruta activa, deja de ser la preferida.
                if (baseActiva == base) baseActiva = null
            }
        }
        // Reached only when every base threw IOException. sinConexion tells "no network" apart
        // from "server silent".
        throw FalloDeRed(
            sinConexion = !hayConexion(),
            mensaje = ultimoFallo?.message ?: "ninguna ruta respondio",
        )
    }

    /** La que acertó la última vez va delante; en el resto, el orden de la casa. */
    private fun ordenDeBases(): List<String> {
        val familia = listOf(BASE_EXTERNA, BASE_LOCAL)
        val primera = baseActiva ?: return familia
        // For example, if the last good base was BASE_LOCAL, the order becomes local then
        // external. With none, external is tried first.
        return listOf(primera) + familia.filter { it != primera }
    }

    private fun intentar(
        base: String,
        metodo: String,
        ruta: String,
        cuerpo: JSONObject?,
        token: String?,
    ): RespuestaHttp {
        val conexion = URL(base + ruta).openConnection() as HttpURLConnection
        val esLaDeFuera = base == BASE_EXTERNA
        // La ruta externa espera menos que la local.
        val espera = if (esLaDeFuera) ESPERA_EXTERNA_MS else ESPERA_LOCAL_MS
        try {
            conexion.requestMethod = metodo
            conexion.connectTimeout = espera
            conexion.readTimeout = espera
            // A 3xx response is returned to the caller as it is, not followed.
            conexion.instanceFollowRedirects = false
            conexion.setRequestProperty("Accept", "application/json")
            if (token != null) {
                conexion.setRequestProperty("Authorization", "Bearer $token")
            }
            if (cuerpo != null) {
                conexion.doOutput = true
                conexion.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conexion.outputStream.use { it.write(cuerpo.toString().toByteArray(Charsets.UTF_8)) }
            }

            val codigo = conexion.responseCode
            // errorStream can be null for an error code with no body, and the body is then "".
            val flujo = if (codigo in 200..299) conexion.inputStream else conexion.errorStream
            return RespuestaHttp(
                codigo = codigo,
                cuerpo = flujo?.use { it.bufferedReader().readText() } ?: "",
            )
        } finally {
            // Runs even when connecting or reading throws, so no connection is left open between
            // tries.
            conexion.disconnect()
        }
    }

    /** Un móvil sin Wi-Fi ni datos no tiene "el servidor caído": no tiene acceso a nada. */
    private fun hayConexion(): Boolean {
        val cm = contexto?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return true
        // No active network, or no reported capabilities, counts as having no connection.
        val red = cm.activeNetwork ?: return false
        val capacidades = cm.getNetworkCapabilities(red) ?: return false
        return capacidades.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
