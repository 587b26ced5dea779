/*
 * SUSTITUTO del servidor del juego (no es el servidor real, que aquí no se puede tener).
 * Un servidor HTTP mínimo, en memoria, que contesta las rutas que llaman ApiCuentas y
 * ApiPersonajes con las formas JSON que leen, para que la app corra bajo Robolectric en
 * esta máquina. Los correos no se envían: los códigos se imprimen en su consola.
 *
 * Ajustes (propiedades del sistema):
 *   taberna.sustituto.superusuarios  emails de superusuario, separados por comas
 *   taberna.sustituto.versionMinima  versión mínima de cliente (por defecto 11)
 */
package com.selteno.sustituto

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.OffsetDateTime
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject

/** Respuesta de una ruta: el código HTTP y el cuerpo JSON. */
class Respuesta(val codigo: Int, val cuerpo: JSONObject = JSONObject())

/** Un fallo con código y el texto de error que lee la app. */
class Rechazo(val codigo: Int, mensaje: String) : Exception(mensaje)

class ServidorSustituto(puerto: Int = 0) {

    class Cuenta(
        val id: String,
        val email: String,
        var password: String,
        val superusuario: Boolean,
        val creado: OffsetDateTime = OffsetDateTime.now(),
        var confirmado: Boolean = false,
        var codigoConfirmacion: String? = null,
        var codigoRecuperacion: String? = null,
    ) {
        fun json(): JSONObject = JSONObject()
            .put("id", id).put("email", email)
            .put("confirmado", confirmado).put("superusuario", superusuario)
    }

    private val cuentas = ConcurrentHashMap<String, Cuenta>()
    private val tokens = ConcurrentHashMap<String, String>()

    /** Los correos que se habrían enviado: último código por dirección. */
    val buzon = ConcurrentHashMap<String, String>()

    private val superusuarios: Set<String> =
        (System.getProperty("taberna.sustituto.superusuarios") ?: "")
            .split(',').map { it.trim().lowercase() }.filter { it.isNotEmpty() }.toSet()
    private val versionMinima: Int get() = System.getProperty("taberna.sustituto.versionMinima")?.toIntOrNull() ?: 11

    private val forja = Forja()
    private val servidor: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", puerto), 0)

    val url: String get() = "http://127.0.0.1:${servidor.address.port}"

    init {
        servidor.createContext("/api") { atender(it) }
        servidor.start()
        println("[sustituto] escuchando en $url")
    }

    fun parar() = servidor.stop(0)

    private fun atender(ex: HttpExchange) {
        val respuesta = try {
            val texto = ex.requestBody.bufferedReader().readText()
            val cuerpo = if (texto.isBlank()) JSONObject() else JSONObject(texto)
            if (cuerpo.has("versionCliente") && cuerpo.optInt("versionCliente") < versionMinima) {
                throw Rechazo(426, "version de cliente demasiado antigua")
            }
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val ruta = ex.requestURI.path
            val consulta = ex.requestURI.rawQuery.orEmpty().split('&')
                .mapNotNull { it.split('=', limit = 2).takeIf { p -> p.size == 2 } }
                .associate { it[0] to it[1] }
            if (ruta.startsWith("/api/pj/")) {
                forja.atender(ruta.removePrefix("/api/pj/"), cuerpo, consulta, usuarioDe(token))
            } else {
                cuentas(ruta.removePrefix("/api/"), cuerpo, token)
            }
        } catch (r: Rechazo) {
            Respuesta(r.codigo, JSONObject().put("error", r.message))
        } catch (e: Exception) {
            Respuesta(400, JSONObject().put("error", e.message ?: "peticion mala"))
        }
        val bytes = respuesta.cuerpo.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(respuesta.codigo, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun cuentas(ruta: String, cuerpo: JSONObject, token: String?): Respuesta {
        val email = cuerpo.optString("email").trim().lowercase()
        return when (ruta) {
            "registro" -> {
                val password = cuerpo.optString("password")
                if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw Rechazo(400, "email no valido")
                if (password.isBlank()) throw Rechazo(400, "falta la contrasena")
                if (cuentas.containsKey(email)) throw Rechazo(400, "ese email ya esta registrado")
                val cuenta = Cuenta(UUID.randomUUID().toString(), email, password, email in superusuarios)
                cuentas[email] = cuenta
                cuenta.codigoConfirmacion = enviarCodigo(email, "confirmacion")
                Respuesta(200, JSONObject().put("usuario", cuenta.json()))
            }
            "confirmar" -> {
                val cuenta = cuentaDe(email)
                if (cuenta.codigoConfirmacion == null || cuerpo.optString("codigo") != cuenta.codigoConfirmacion) {
                    throw Rechazo(400, "codigo incorrecto")
                }
                cuenta.confirmado = true
                cuenta.codigoConfirmacion = null
                Respuesta(200)
            }
            // Reenviar y olvide contestan igual haya cuenta o no: no revelan qué correos existen.
            "reenviar" -> {
                cuentas[email]?.takeIf { !it.confirmado }?.let { it.codigoConfirmacion = enviarCodigo(email, "confirmacion") }
                Respuesta(200)
            }
            "login" -> {
                val cuenta = cuentas[email]
                if (cuenta == null || cuenta.password != cuerpo.optString("password")) {
                    throw Rechazo(401, "credenciales incorrectas")
                }
                if (!cuenta.confirmado) throw Rechazo(403, "cuenta sin confirmar")
                val nuevo = UUID.randomUUID().toString()
                tokens[nuevo] = email
                Respuesta(200, JSONObject().put("token", nuevo).put("usuario", cuenta.json()))
            }
            "yo" -> Respuesta(200, JSONObject().put("usuario", usuarioDe(token).json()))
            "salir" -> {
                if (token != null) tokens.remove(token)
                Respuesta(200)
            }
            "olvide" -> {
                cuentas[email]?.let { it.codigoRecuperacion = enviarCodigo(email, "recuperacion") }
                Respuesta(200)
            }
            "restablecer" -> {
                val cuenta = cuentaDe(email)
                if (cuenta.codigoRecuperacion == null || cuerpo.optString("codigo") != cuenta.codigoRecuperacion) {
                    throw Rechazo(400, "codigo incorrecto")
                }
                val password = cuerpo.optString("password")
                if (password.isBlank()) throw Rechazo(400, "falta la contrasena")
                cuenta.password = password
                cuenta.codigoRecuperacion = null
                Respuesta(200)
            }
            "admin/pendientes" -> {
                superusuarioDe(token)
                val lista = JSONArray()
                cuentas.values.filter { !it.confirmado }.sortedBy { it.creado }.forEach {
                    lista.put(JSONObject().put("id", it.id).put("email", it.email).put("creado", it.creado.toString()))
                }
                Respuesta(200, JSONObject().put("pendientes", lista))
            }
            "admin/habilitar" -> {
                superusuarioDe(token)
                val cuenta = cuentaDe(email)
                cuenta.confirmado = true
                cuenta.codigoConfirmacion = null
                Respuesta(200)
            }
            else -> throw Rechazo(404, "ruta desconocida")
        }
    }

    private fun cuentaDe(email: String): Cuenta = cuentas[email] ?: throw Rechazo(404, "no hay cuenta con ese email")

    private fun usuarioDe(token: String?): Cuenta =
        token?.let { tokens[it] }?.let { cuentas[it] } ?: throw Rechazo(401, "sesion no valida")

    private fun superusuarioDe(token: String?) {
        if (!usuarioDe(token).superusuario) throw Rechazo(403, "solo para el superusuario")
    }

    /** El "correo": un código de 6 cifras, impreso en la consola y guardado en el buzón. */
    private fun enviarCodigo(email: String, motivo: String): String {
        val codigo = Random.nextInt(0, 1_000_000).toString().padStart(6, '0')
        buzon[email] = codigo
        println("[sustituto] correo a $email ($motivo): codigo $codigo")
        return codigo
    }
}
