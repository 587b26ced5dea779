package com.selteno.taberna.nucleo.red

import com.selteno.taberna.nucleo.Idioma
import java.net.HttpURLConnection
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import org.json.JSONObject

/**
 * Las llamadas a la API de cuentas (`/api/...`): alta, confirmación, recuperación
 * de contraseña, la sesión (entrar/salir/yo) y la administración de pendientes.
 *
 * Son funciones suspendidas. Los datos privados (email, contraseña) viajan
 * siempre en el cuerpo, nunca en la URL.
 */
object ApiCuentas {

    /** Lo que devuelve abrir sesión bien: el token y la ficha del usuario. */
    data class SesionAbierta(val token: String, val usuario: UsuarioSelteNo)

    /** Una cuenta a la espera de que el admin la habilite (lo verá en la lista de pendientes). */
    data class CuentaPendiente(val id: String, val email: String, val creado: String) {
        /** Cuándo se registró, ya legible (vacío si la fecha llega rara): "dd/MM/yyyy HH:mm". */
        val fechaCorta: String
            get() = try {
                // This needs ISO-8601 with an offset. A local date-time without an offset, or an
                // empty string from a missing "creado", throws here and shows as "".
                OffsetDateTime.parse(creado)
                    .format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"))
            } catch (e: DateTimeParseException) { "" }
    }

    /** El código "426" no tiene constante en HttpURLConnection y aquí importa distinguirlo. */
    internal const val HTTP_VERSION_INCOMPATIBLE = 426

    // ------------------------------------------------------------------------------------
    // Alta y confirmación
    // ------------------------------------------------------------------------------------

    /**
     * Arma el cuerpo JSON de cada llamada y le añade siempre la versión de este cliente.
     * Si el servidor no admite esa versión responde 426.
     */
    private fun cuerpo(vararg campos: Pair<String, Any?>): JSONObject {
        val json = JSONObject()
        // Null values are left out, so the key is absent from the body rather than sent as JSON
        // null.
        for ((clave, valor) in campos) if (valor != null) json.put(clave, valor)
        // This goes in after the caller's fields, so a field named "versionCliente" passed in
        // campos would be overwritten.
        json.put("versionCliente", versionCliente)
        return json
    }

    /** La versión que este cliente declara. */
    val versionCliente: Int get() = 11

    /**
     * Abre la sesión: email y contraseña; de vuelta, el token y la ficha. Los datos
     * privados viajan en el cuerpo, no en la URL.
     */
    suspend fun entrar(email: String, password: String): ResultadoRed<SesionAbierta> =
        llamar(
            "/api/login",
            cuerpo("email" to email.trim(), "password" to password),
        ) {
            // optString gives "" when "token" is missing, so a 2xx response without a token still
            // counts as Exito, with an empty token.
            SesionAbierta(
                token = it.optString("token"),
                usuario = UsuarioSelteNo.desdeJson(it.optJSONObject("usuario") ?: JSONObject()),
            )
        }

    /** Crea una cuenta nueva. */
    suspend fun registrar(email: String, password: String): ResultadoRed<UsuarioSelteNo> =
        llamar(
            "/api/registro",
            cuerpo("email" to email.trim(), "password" to password),
        ) {
            // A missing "usuario" object becomes an empty JSONObject, so desdeJson always gets a
            // non-null object.
            UsuarioSelteNo.desdeJson(it.optJSONObject("usuario") ?: JSONObject())
        }

    /** Confirma la cuenta con el código recibido por email. */
    suspend fun confirmar(email: String, codigo: String): ResultadoRed<Unit> =
        llamar(
            "/api/confirmar",
            cuerpo("email" to email.trim(), "codigo" to codigo.trim()),
        ) {}

    /** Reenvía el código de confirmación (por si no llegó). */
    suspend fun reenviarConfirmacion(email: String): ResultadoRed<Unit> =
        llamar("/api/reenviar", cuerpo("email" to email.trim())) {}

    // ------------------------------------------------------------------------------------
    // Olvidé mi contraseña
    // ------------------------------------------------------------------------------------

    /** Pide un codigo de recuperacion para ese email. */
    suspend fun pedirCodigoDeRecuperacion(email: String): ResultadoRed<Unit> =
        llamar("/api/olvide", cuerpo("email" to email.trim())) {}

    /**
     * Cambia la contraseña con el codigo recibido. [nuevaPassword] se envía tal cual:
     * aquí no se valida.
     */
    suspend fun restablecer(email: String, codigo: String, nuevaPassword: String): ResultadoRed<Unit> =
        llamar(
            "/api/restablecer",
            cuerpo("email" to email.trim(), "codigo" to codigo.trim(), "password" to nuevaPassword),
        ) {}

    // ------------------------------------------------------------------------------------
    // La sesión
    // ------------------------------------------------------------------------------------

    /**
     * Comprueba el token guardado y trae la ficha fresca del servidor. Un 401 con
     * "sesion" en el mensaje se traduce a sesión caducada.
     */
    suspend fun yo(token: String): ResultadoRed<UsuarioSelteNo> {
        return try {
            // This is a GET, so the token travels with ClienteHttp and no body is sent.
            val respuesta = ClienteHttp.get("/api/yo", token)
            if (respuesta.correcta) {
                val usuario = respuesta.json().optJSONObject("usuario")
                ResultadoRed.Exito(UsuarioSelteNo.desdeJson(usuario ?: JSONObject()))
            } else {
                // The server's message is kept next to the translated cause, so the screen can
                // show the exact text as well.
                ResultadoRed.Fallo(traducirCodigo(respuesta), respuesta.errorDelServidor())
            }
        } catch (e: FalloDeRed) {
            // A network failure has no HTTP response, so Fallo carries only the cause and no
            // server message.
            ResultadoRed.Fallo(deFalloDeRed(e))
        }
    }

    /** Cierra la sesión en el servidor. Los fallos de red se ignoran. */
    suspend fun salir(token: String) {
        try {
            // The response is never inspected, so a non-2xx answer is dropped just like a network
            // failure.
            ClienteHttp.post("/api/salir", JSONObject(), token)
        } catch (e: FalloDeRed) {
            // Se ignora: no hay nada que devolver.
        }
    }

    // ------------------------------------------------------------------------------------
    // Administración
    // ------------------------------------------------------------------------------------

    /** La lista de cuentas esperando habilitación. */
    suspend fun pendientes(token: String): ResultadoRed<List<CuentaPendiente>> {
        return try {
            val respuesta = ClienteHttp.get("/api/admin/pendientes", token)
            if (respuesta.correcta) {
                val array = respuesta.json().optJSONArray("pendientes")
                val lista = buildList {
                    // When the array is null the range is 0 until 0, and the loop does not run.
                    for (i in 0 until (array?.length() ?: 0)) {
                        // Entries that are not objects are skipped. A missing "pendientes" array
                        // gives length 0 and an empty list, not a failure.
                        val o = array?.optJSONObject(i) ?: continue
                        add(
                            CuentaPendiente(
                                id = o.optString("id"),
                                email = o.optString("email"),
                                creado = o.optString("creado"),
                            ),
                        )
                    }
                }
                ResultadoRed.Exito(lista)
            } else {
                ResultadoRed.Fallo(traducirCodigo(respuesta), respuesta.errorDelServidor())
            }
        } catch (e: FalloDeRed) {
            ResultadoRed.Fallo(deFalloDeRed(e))
        }
    }

    /**
     * Da de alta a una cuenta pendiente, identificándola por su email (el mismo dato
     * que ve el admin en la lista).
     */
    suspend fun habilitar(token: String, email: String): ResultadoRed<Unit> {
        return try {
            // This body is built by hand rather than with cuerpo(), so "versionCliente" is not
            // sent on this call.
            val cuerpo = JSONObject().put("email", email.trim())
            val respuesta = ClienteHttp.post("/api/admin/habilitar", cuerpo, token)
            if (respuesta.correcta) {
                ResultadoRed.Exito(Unit)
            } else {
                ResultadoRed.Fallo(traducirCodigo(respuesta), respuesta.errorDelServidor())
            }
        } catch (e: FalloDeRed) {
            ResultadoRed.Fallo(deFalloDeRed(e))
        }
    }

    // ------------------------------------------------------------------------------------
    // Maquinaria común
    // ------------------------------------------------------------------------------------

    /**
     * Hace el POST, y si la respuesta es buena la deja en [ResultadoRed.Exito] con lo
     * que saque [leer] del JSON; si no, en [ResultadoRed.Fallo] con la causa traducida.
     * Un [FalloDeRed] nunca llega al llamador como excepción, sino como datos.
     */
    private suspend fun <T> llamar(
        ruta: String,
        cuerpo: JSONObject,
        leer: (JSONObject) -> T,
    ): ResultadoRed<T> {
        return try {
            // This posts without a token, so only the calls that need no session go through
            // llamar. Calls that carry a token repeat the same success and failure handling
            // themselves.
            val respuesta = ClienteHttp.post(ruta, cuerpo)
            if (respuesta.correcta) {
                // Only a 2xx response (correcta) reaches leer. Every other code goes through
                // traducirCodigo.
                ResultadoRed.Exito(leer(respuesta.json()))
            } else {
                ResultadoRed.Fallo(traducirCodigo(respuesta), respuesta.errorDelServidor())
            }
        } catch (e: FalloDeRed) {
            ResultadoRed.Fallo(deFalloDeRed(e))
        }
    }

    /** Traduce un fallo de red a su causa: sin conexión o servidor que no responde. */
    private fun deFalloDeRed(e: FalloDeRed): CausaFallo =
        if (e.sinConexion) CausaFallo.SIN_CONEXION else CausaFallo.SERVIDOR_NO_RESPONDE

    /**
     * Convierte el código HTTP —y, para los 400, 401 y 403, el mensaje concreto— en una
     * causa que la pantalla sepa traducir. El mensaje lo pone el servidor; ahí viaja
     * cuál de los posibles errores saltó.
     */
    private fun traducirCodigo(respuesta: RespuestaHttp): CausaFallo {
        // Lowercasing makes the matches below case-insensitive. The order of the 400 checks
        // matters: a "ya esta registrado" message may also mention the email, and a message about
        // the code may also mention the email, so the more specific texts are tested first.
        val mensaje = respuesta.errorDelServidor().orEmpty().lowercase()
        return when (respuesta.codigo) {
            HttpURLConnection.HTTP_BAD_REQUEST -> when {
                "ya esta registrado" in mensaje -> CausaFallo.EMAIL_YA_REGISTRADO
                "codigo" in mensaje -> CausaFallo.CODIGO_INVALIDO
                "contrasena" in mensaje -> CausaFallo.PASSWORD_VACIA
                "email" in mensaje -> CausaFallo.EMAIL_INVALIDO
                else -> CausaFallo.DESCONOCIDO
            }
            // On a 401 the message decides between an expired session and bad credentials, since
            // both share the code.
            HttpURLConnection.HTTP_UNAUTHORIZED -> when {
                // la sesión ha caducado (vuelve a entrar), no credenciales malas
                "sesion" in mensaje -> CausaFallo.SESION_CADUCADA
                else -> CausaFallo.CREDENCIALES
            }
            // sin "superusuario" en el mensaje, el 403 es de una cuenta sin confirmar
            HttpURLConnection.HTTP_FORBIDDEN ->
                if ("superusuario" in mensaje) CausaFallo.SIN_PERMISO else CausaFallo.NO_CONFIRMADO
            // 404 is mapped without looking at the message.
            HttpURLConnection.HTTP_NOT_FOUND -> CausaFallo.NO_ENCONTRADO
            // 426 means the server rejected the versionCliente sent in the body.
            HTTP_VERSION_INCOMPATIBLE -> CausaFallo.VERSION_INCOMPATIBLE
            else -> CausaFallo.DESCONOCIDO
        }
    }
}

/**
 * Traducir un fallo a un mensaje que la persona pueda leer.
 *
 * Los mensajes viven en castellano y se traducen con `Idioma.t` al pintar.
 * Si la causa es desconocida se muestra el detalle del fallo cuando lo hay.
 */
fun ResultadoRed.Fallo.mensaje(): String = when (causa) {
    // The when has no else branch, so adding a value to CausaFallo stops this compiling until it
    // gets a message here.
    CausaFallo.SIN_CONEXION -> Idioma.t("No hay conexión. Comprueba la wifi o los datos.")
    CausaFallo.SERVIDOR_NO_RESPONDE -> Idioma.t("El servidor no responde. Comprueba que está en marcha.")
    CausaFallo.CREDENCIALES -> Idioma.t("Correo o contraseña incorrectos.")
    CausaFallo.NO_CONFIRMADO -> Idioma.t("Esta cuenta aún no está confirmada. Usa el código de 6 dígitos.")
    CausaFallo.EMAIL_YA_REGISTRADO -> Idioma.t("Ese correo ya tiene cuenta.")
    CausaFallo.EMAIL_INVALIDO -> Idioma.t("Ese correo no es válido.")
    CausaFallo.PASSWORD_VACIA -> Idioma.t("Escribe una contraseña.")
    CausaFallo.CODIGO_INVALIDO -> Idioma.t("El código es incorrecto o ha caducado.")
    CausaFallo.SESION_CADUCADA -> Idioma.t("La sesión ha caducado. Vuelve a entrar.")
    CausaFallo.SIN_PERMISO -> Idioma.t("Esta cuenta no tiene permiso para esto.")
    CausaFallo.NO_ENCONTRADO -> Idioma.t("No hay ninguna cuenta con ese correo.")
    CausaFallo.VERSION_INCOMPATIBLE -> Idioma.t("Esta versión de la app ya no vale. Descarga la última.")
    // Only the unknown cause shows the failure's own detail, untranslated; every other cause maps
    // to a fixed Spanish text passed through Idioma.t, so changing that wording must keep any
    // translation keys in step.
    CausaFallo.DESCONOCIDO -> detalle ?: Idioma.t("Algo ha ido mal. Inténtalo de nuevo.")
}
