package com.selteno.taberna.nucleo.red

import java.net.HttpURLConnection
import org.json.JSONArray
import org.json.JSONObject

/**
 * Los personajes y los pasos para escribir sus hojas en el servidor. `pedir` no
 * cambia nada de la interfaz, el que llama decide que hacer con cada causa.
 */
object ApiPersonajes {

    /**
     * Cualquier respuesta correcta se reconstruye desde su JSON con [leer]; un fallo de red
     * se traduce en SIN_CONEXION o SERVIDOR_NO_RESPONDE.
     */
    private suspend fun <T> pedir(
        leer: (JSONObject) -> T,
        hacer: suspend () -> RespuestaHttp,
    ): ResultadoRed<T> {
        return try {
            val respuesta = hacer()
            if (respuesta.correcta)
                // Only a correct response is parsed; if `leer` or `json()` throws, the exception
                // is not a FalloDeRed and escapes this function.
                ResultadoRed.Exito(leer(respuesta.json()))
            else
                ResultadoRed.Fallo(causaDePersonajes(respuesta), respuesta.errorDelServidor())
        } catch (red: FalloDeRed) {
            // A network failure carries no server error text, unlike the HTTP failure branch
            // above.
            ResultadoRed.Fallo(
                if (red.sinConexion) CausaFallo.SIN_CONEXION else CausaFallo.SERVIDOR_NO_RESPONDE
            )
        }
    }

    /** Los pasos de la forja devuelven TODOS el mismo estado, asi que comparten todo menos la ruta. */
    private suspend fun llamarEstado(
        ruta: String,
        cuerpo: JSONObject,
        token: String,
    ): ResultadoRed<EstadoCreacion> =
        pedir({ EstadoCreacion.desdeJson(it) }) { ClienteHttp.post(ruta, cuerpo, token) }

    /** El cuerpo de toda peticion: los campos nulos se omiten y la version la pone siempre el cliente. */
    private fun cuerpo(vararg campos: Pair<String, Any?>): JSONObject = JSONObject().apply {
        // Null values are dropped rather than written, so a step never sends a key with no value;
        // empty strings are still sent.
        campos.forEach { (campo, valor) -> if (valor != null) put(campo, valor) }
        // Written after the caller's fields, so a "versionCliente" passed in any step is always
        // replaced by the client's own value.
        put("versionCliente", ApiCuentas.versionCliente)
    }

    /** Un paso de forja: lleva el id, el nombre del paso y los campos propios de ese paso. */
    private suspend fun paso(
        token: String,
        id: String,
        paso: String,
        vararg contenido: Pair<String, Any?>,
    ): ResultadoRed<EstadoCreacion> =
        llamarEstado("/api/pj/paso", cuerpo("id" to id, "paso" to paso, *contenido), token)

    /**
     * Missing fields become empty strings, except nivel, which defaults to 1, and terminado, which
     * defaults to false.
     */
    private fun leerResumenes(array: JSONArray?): List<ResumenPersonaje> = buildList {
        // A missing or null "personajes" array gives an empty list, not a failure.
        for (i in 0 until (array?.length() ?: 0)) {
            // Entries that are not objects are skipped, so the list can be shorter than the array.
            val o = array?.optJSONObject(i) ?: continue
            add(
                ResumenPersonaje(
                    id = o.optString("id"),
                    nombre = o.optString("nombre"),
                    raza = o.optString("raza"),
                    senda = o.optString("senda"),
                    profesion = o.optString("profesion"),
                    nivel = o.optInt("nivel", 1),
                    terminado = o.optBoolean("terminado"),
                    paso = o.optString("paso"),
                    retrato = o.optString("retrato"),
                )
            )
        }
    }

    /** Crea una hoja nueva. */
    suspend fun crear(token: String): ResultadoRed<EstadoCreacion> =
        llamarEstado("/api/pj/crear", cuerpo(), token)

    /**
     * Returns only summaries; the full sheet comes from estado.
     */
    suspend fun lista(token: String): ResultadoRed<List<ResumenPersonaje>> =
        pedir({ leerResumenes(it.optJSONArray("personajes")) }) { ClienteHttp.get("/api/pj/lista", token) }

    /**
     * The id goes into the query without encoding, so it must not contain characters such as & or
     * #.
     */
    suspend fun estado(token: String, id: String): ResultadoRed<EstadoCreacion> =
        pedir({ EstadoCreacion.desdeJson(it) }) { ClienteHttp.get("/api/pj/estado?id=$id", token) }

    /**
     * A correct response is not read; any body counts as success.
     */
    suspend fun borrar(token: String, id: String): ResultadoRed<Unit> =
        pedir({ Unit }) { ClienteHttp.post("/api/pj/borrar", cuerpo("id" to id), token) }

    /** Vuelve al paso anterior de la forja. */
    suspend fun atras(token: String, id: String): ResultadoRed<EstadoCreacion> =
        llamarEstado("/api/pj/atras", cuerpo("id" to id), token)

    /**
     * Same route as tirarAspecto; only "tirada" differs.
     */
    suspend fun tirarRasgos(token: String, id: String): ResultadoRed<EstadoCreacion> =
        llamarEstado("/api/pj/tirar", cuerpo("id" to id, "tirada" to "rasgos"), token)

    suspend fun tirarAspecto(token: String, id: String): ResultadoRed<EstadoCreacion> =
        llamarEstado("/api/pj/tirar", cuerpo("id" to id, "tirada" to "aspecto"), token)

    /**
     * Sends the "rasgos" step with no value, moving on without choosing traits.
     */
    suspend fun saltarRasgos(token: String, id: String): ResultadoRed<EstadoCreacion> =
        paso(token, id, "rasgos")

    /**
     * The chosen race goes in "valor", as in the other single-choice steps.
     */
    suspend fun elegirRaza(token: String, id: String, raza: String): ResultadoRed<EstadoCreacion> =
        paso(token, id, "raza", "valor" to raza)

    suspend fun elegirSenda(token: String, id: String, senda: String): ResultadoRed<EstadoCreacion> =
        paso(token, id, "senda", "valor" to senda)

    suspend fun elegirProfesion(token: String, id: String, profesion: String): ResultadoRed<EstadoCreacion> =
        paso(token, id, "profesion", "valor" to profesion)

    /** Se envian todos los atributos de una vez. */
    suspend fun repartirAtributos(
        token: String,
        id: String,
        atributos: Map<String, Int>,
    ): ResultadoRed<EstadoCreacion> {
        // Each attribute name becomes a key of its own, for example {"FUE": 3, "AGI": 2}.
        val objeto = JSONObject().apply { atributos.forEach { (k, v) -> put(k, v) } }
        return paso(token, id, "atributos", "atributos" to objeto)
    }

    /** Cierra el paso de atributos con el reparto final. */
    suspend fun confirmarAtributos(
        token: String,
        id: String,
        atributos: Map<String, Int>,
    ): ResultadoRed<EstadoCreacion> {
        val objeto = JSONObject().apply { atributos.forEach { (k, v) -> put(k, v) } }
        return paso(token, id, "atributos", "accion" to "confirmar", "atributos" to objeto)
    }

    /** Los talentos de profesion, con sus elecciones. */
    suspend fun elegirTalentos(
        token: String,
        id: String,
        talentos: List<String>,
        elecciones: Map<String, String>,
    ): ResultadoRed<EstadoCreacion> {
        val array = JSONArray().apply { talentos.forEach { put(it) } }
        val eleccion = JSONObject().apply { elecciones.forEach { (k, v) -> put(k, v) } }
        // Both fields are always sent, as an empty array or object when there is nothing to
        // choose.
        return paso(token, id, "talentos", "talentos" to array, "elecciones" to eleccion)
    }

    /** Se envian todos los tamaños de bloque de golpe. */
    suspend fun repartirBloques(
        token: String,
        id: String,
        bloques: Map<String, Int>,
    ): ResultadoRed<EstadoCreacion> {
        val objeto = JSONObject().apply { bloques.forEach { (k, v) -> put(k, v) } }
        // Skills share one step name; "accion" tells bloques, aprender, deshacer and confirmar
        // apart.
        return paso(token, id, "habilidades", "accion" to "bloques", "bloques" to objeto)
    }

    /** Aprende un saber de hechizo. */
    suspend fun aprenderHechizo(
        token: String,
        id: String,
        saber: String,
    ): ResultadoRed<EstadoCreacion> = paso(token, id, "habilidades", "accion" to "aprender", "saber" to saber)

    /** Cierra el paso de habilidades. */
    suspend fun confirmarHabilidades(token: String, id: String): ResultadoRed<EstadoCreacion> =
        paso(token, id, "habilidades", "accion" to "confirmar")

    /** Devuelve un saber de hechizo ya aprendido. */
    suspend fun deshacerHechizo(
        token: String,
        id: String,
        saber: String,
    ): ResultadoRed<EstadoCreacion> = paso(token, id, "habilidades", "accion" to "deshacer", "saber" to saber)

    /**
     * The armour pack is sent as "valor" of the "armadura" step.
     */
    suspend fun elegirArmadura(token: String, id: String, pack: String): ResultadoRed<EstadoCreacion> =
        paso(token, id, "armadura", "valor" to pack)

    /**
     * Da de alta un estilo. `arma` es la principal; [armaSecundaria], [nombre] y [derivadoDe]
     * solo se envian cuando no estan vacios.
     */
    suspend fun elegirEstilo(
        token: String,
        id: String,
        fila: String,
        estilo: String,
        arma: String,
        armaSecundaria: String = "",
        nombre: String = "",
        derivadoDe: String = "",
    ): ResultadoRed<EstadoCreacion> {
        // The row, style and main weapon are always sent, even when empty.
        val objeto = JSONObject().apply {
            put("habilidad", fila)
            put("estilo", estilo)
            put("armaID", arma)
            if (armaSecundaria.isNotEmpty()) put("armaSecundariaID", armaSecundaria)
            if (nombre.isNotEmpty()) put("nombre", nombre)
            if (derivadoDe.isNotEmpty()) put("derivadoDe", derivadoDe)
        }
        // All the style's fields go nested under "estilo"; only "accion" sits at the top level of
        // the step.
        return paso(token, id, "combate", "accion" to "elegir", "estilo" to objeto)
    }

    /** Cierra el paso de combate. */
    suspend fun confirmarEstilos(token: String, id: String): ResultadoRed<EstadoCreacion> =
        paso(token, id, "combate", "accion" to "confirmar")

}

/** Los codigos HTTP de las peticiones de personajes, traducidos a causas. */
internal fun causaDePersonajes(respuesta: RespuestaHttp): CausaFallo = when (respuesta.codigo) {
    // Codes not listed here, including every 5xx, fall to DESCONOCIDO.
    ApiCuentas.HTTP_VERSION_INCOMPATIBLE -> CausaFallo.VERSION_INCOMPATIBLE
    HttpURLConnection.HTTP_FORBIDDEN -> CausaFallo.SIN_PERMISO
    HttpURLConnection.HTTP_NOT_FOUND -> CausaFallo.NO_ENCONTRADO
    HttpURLConnection.HTTP_UNAUTHORIZED -> CausaFallo.SESION_CADUCADA
    else -> CausaFallo.DESCONOCIDO
}
