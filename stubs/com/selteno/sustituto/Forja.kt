/*
 * SUSTITUTO del servidor del juego, parte de personajes (/api/pj/...): la forja de hojas.
 * No son las reglas del juego: un catálogo pequeño (2-3 opciones por paso) y fórmulas
 * inventadas y sencillas. Cada estado que devuelve se calcula a partir de lo elegido.
 */
package com.selteno.sustituto

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject

class Forja {

    class Arma(
        val id: String, val nombre: String, val categoria: String, val fuerza: Int,
        val ataqueTecnico: Boolean, val dano: String, val critico: String,
    )

    class Pack(val id: String, val nombre: String, val nivel: Int, val piezas: List<Pair<String, Double>>) {
        val proteccion: Int get() = piezas.sumOf { it.second }.toInt()
    }

    class Personaje(val id: String, val dueno: String) {
        var paso = 0
        var terminado = false
        var rasgoEspecial = ""
        var eventoJuventud = ""
        var raza = ""
        var senda = ""
        var profesion = ""
        var atributos = mapOf<String, Int>()
        var aspecto = 0
        var talentos = listOf<String>()
        var bloques = mapOf<String, Int>()
        var hechizos = mapOf<String, Int>()
        var armadura: String? = null
        val estilos = LinkedHashMap<String, JSONObject>()
    }

    private val personajes = ConcurrentHashMap<String, Personaje>()

    // ── Catálogo ──

    private val pasos = listOf("rasgos", "raza", "senda", "profesion", "atributos", "aspecto", "talentos", "habilidades", "armadura", "combate")
    private val razas = mapOf(
        "Humano" to "Versátil: ningún atributo destaca ni flojea.",
        "Elfo" to "Ágil y despierto, pero de complexión ligera.",
        "Semiorco" to "Fuerte y recio; el aspecto no pasa de 6.",
    )
    private val sendas = mapOf(
        "Senda del Acero" to intArrayOf(8, 4, 2),
        "Senda del Saber" to intArrayOf(4, 8, 2),
        "Senda de la Sombra" to intArrayOf(6, 5, 3),
    )
    private val profesiones = listOf("Mercenario", "Hechicero", "Ladrón")
    private val grupoDe = linkedMapOf(
        "FUERZA" to "fisicos", "CORPULENCIA" to "fisicos", "DESTREZA" to "fisicos", "RAPIDEZ" to "fisicos",
        "RAZONAMIENTO" to "mentales", "MEMORIA" to "mentales", "PODER" to "mentales", "PERCEPCIÓN" to "mentales",
        "CARISMA" to "sociales",
    )
    private val minimo = 3
    private fun maximo(raza: String, atributo: String): Int = when {
        raza == "Elfo" && atributo == "CORPULENCIA" -> 6
        raza == "Elfo" && atributo == "FUERZA" -> 7
        raza == "Semiorco" && atributo in setOf("FUERZA", "CORPULENCIA") -> 9
        raza == "Semiorco" && atributo in setOf("RAZONAMIENTO", "CARISMA") -> 6
        else -> 8
    }
    private val inherentes = mapOf(
        "Mercenario" to listOf("Dominio de armadura"), "Hechicero" to listOf("Don arcano"), "Ladrón" to listOf("Sigilo"),
    )
    private val elegibles = mapOf(
        "Mercenario" to listOf("Ambidiestro", "Especialista en arma", "Duro de pelar"),
        "Hechicero" to listOf("Concentración", "Erudito", "Especialista en arma"),
        "Ladrón" to listOf("Ambidiestro", "Reflejos", "Especialista en arma"),
    )
    private val cuantosTalentos = mapOf("Mercenario" to 1, "Hechicero" to 1, "Ladrón" to 2)
    private val habilidades = linkedMapOf(
        "Armas cortas" to "Combate", "Armas largas" to "Combate", "Pelea" to "Combate",
        "Arcanos" to "Conocimiento", "Historia" to "Conocimiento",
        "Sigilo" to "Subterfugio", "Cerraduras" to "Subterfugio",
    )
    private val atributoDeGrupo = mapOf("Combate" to "DESTREZA", "Conocimiento" to "RAZONAMIENTO", "Subterfugio" to "RAPIDEZ")
    private val afines = mapOf(
        "Mercenario" to setOf("Armas cortas", "Armas largas", "Pelea"),
        "Hechicero" to setOf("Arcanos", "Historia"),
        "Ladrón" to setOf("Armas cortas", "Sigilo", "Cerraduras"),
    )
    private val prohibidas = mapOf("Mercenario" to setOf("Arcanos"), "Hechicero" to setOf("Cerraduras"), "Ladrón" to setOf("Arcanos"))
    private val bloquesTotales = 8
    private val costeHechizo = 3
    private val saberes = mapOf(
        "Fuego" to listOf("Chispa", "Bola de fuego", "Muro de llamas"),
        "Hielo" to listOf("Escarcha", "Lanza de hielo", "Ventisca"),
    )
    private val packs = listOf(
        Pack("cuero", "Cuero", 1, listOf("Peto de cuero" to 1.5, "Grebas de cuero" to 0.5)),
        Pack("malla", "Cota de malla", 2, listOf("Cota" to 3.0, "Almófar" to 1.0)),
        Pack("placas", "Armadura de placas", 3, listOf("Coraza" to 4.0, "Yelmo" to 1.0, "Grebas" to 1.0)),
    )
    private val nivelArmadura = mapOf("Mercenario" to 3, "Hechicero" to 1, "Ladrón" to 2)
    private val armas = listOf(
        Arma("daga", "Daga", "corta", 3, true, "1D4", "19-20"),
        Arma("espada_corta", "Espada corta", "corta", 5, false, "1D6", "19-20"),
        Arma("espada_larga", "Espada larga", "larga", 7, false, "1D8", "19-20"),
        Arma("hacha", "Hacha de guerra", "larga", 8, false, "1D10", "20"),
    )
    private val filasCombate = listOf("Armas cortas", "Armas largas")
    private val rasgos = listOf("Visión nocturna", "Memoria prodigiosa", "Suerte del novato", "Piel dura")
    private val juventudes = listOf(
        "Creciste en un puerto de contrabandistas.", "Fuiste aprendiz de un herrero.", "Sobreviviste a una plaga.",
    )

    // ── Rutas ──

    fun atender(ruta: String, cuerpo: JSONObject, consulta: Map<String, String>, quien: ServidorSustituto.Cuenta): Respuesta {
        return when (ruta) {
            "crear" -> {
                val pj = Personaje(UUID.randomUUID().toString(), quien.email)
                personajes[pj.id] = pj
                estado(pj)
            }
            "lista" -> {
                val lista = JSONArray()
                personajes.values.filter { it.dueno == quien.email }.forEach {
                    lista.put(
                        JSONObject().put("id", it.id).put("nombre", "").put("raza", it.raza).put("senda", it.senda)
                            .put("profesion", it.profesion).put("nivel", 1).put("terminado", it.terminado)
                            .put("paso", if (it.terminado) "" else pasos[it.paso]).put("retrato", ""),
                    )
                }
                Respuesta(200, JSONObject().put("personajes", lista))
            }
            "estado" -> estado(suyo(consulta["id"], quien))
            "borrar" -> {
                personajes.remove(suyo(cuerpo.optString("id"), quien).id)
                Respuesta(200)
            }
            "atras" -> {
                val pj = suyo(cuerpo.optString("id"), quien)
                if (pj.terminado || pj.paso == 0) throw Rechazo(400, "No hay paso anterior.")
                pj.paso--
                for (i in pj.paso until pasos.size) olvidar(pj, pasos[i])
                estado(pj)
            }
            "tirar" -> {
                val pj = suyo(cuerpo.optString("id"), quien)
                when (cuerpo.optString("tirada")) {
                    "rasgos" -> {
                        exigirPaso(pj, "rasgos")
                        pj.rasgoEspecial = rasgos.random()
                        pj.eventoJuventud = juventudes.random()
                    }
                    "aspecto" -> {
                        exigirPaso(pj, "aspecto")
                        var caras: Int
                        do {
                            caras = (1..10).count { Random.nextBoolean() }
                        } while (pj.raza == "Semiorco" && caras > 6)
                        pj.aspecto = caras
                    }
                    else -> throw Rechazo(400, "Tirada desconocida.")
                }
                pj.paso++
                estado(pj)
            }
            "paso" -> {
                val pj = suyo(cuerpo.optString("id"), quien)
                val nombre = cuerpo.optString("paso")
                exigirPaso(pj, nombre)
                if (responder(pj, nombre, cuerpo)) avanzar(pj)
                estado(pj)
            }
            else -> throw Rechazo(404, "ruta desconocida")
        }
    }

    private fun suyo(id: String?, quien: ServidorSustituto.Cuenta): Personaje =
        personajes[id]?.takeIf { it.dueno == quien.email } ?: throw Rechazo(404, "No existe ese personaje.")

    private fun exigirPaso(pj: Personaje, nombre: String) {
        if (pj.terminado || pasos[pj.paso] != nombre) throw Rechazo(400, "Ese paso no toca ahora.")
    }

    private fun avanzar(pj: Personaje) {
        if (pj.paso == pasos.lastIndex) pj.terminado = true else pj.paso++
    }

    private fun olvidar(pj: Personaje, paso: String) {
        when (paso) {
            "rasgos" -> { pj.rasgoEspecial = ""; pj.eventoJuventud = "" }
            "raza" -> pj.raza = ""
            "senda" -> pj.senda = ""
            "profesion" -> pj.profesion = ""
            "atributos" -> pj.atributos = emptyMap()
            "aspecto" -> pj.aspecto = 0
            "talentos" -> pj.talentos = emptyList()
            "habilidades" -> { pj.bloques = emptyMap(); pj.hechizos = emptyMap() }
            "armadura" -> pj.armadura = null
            "combate" -> pj.estilos.clear()
        }
    }

    /** Aplica la respuesta al paso; devuelve si el paso queda cerrado. */
    private fun responder(pj: Personaje, paso: String, cuerpo: JSONObject): Boolean {
        val valor = cuerpo.optString("valor")
        val accion = cuerpo.optString("accion")
        when (paso) {
            "rasgos" -> return true
            "raza" -> pj.raza = valor.takeIf { it in razas } ?: throw Rechazo(400, "Raza desconocida.")
            "senda" -> pj.senda = valor.takeIf { it in sendas } ?: throw Rechazo(400, "Senda desconocida.")
            "profesion" -> pj.profesion = valor.takeIf { it in profesiones } ?: throw Rechazo(400, "Profesión desconocida.")
            "atributos" -> {
                val nuevos = cuerpo.optJSONObject("atributos") ?: JSONObject()
                val valores = grupoDe.keys.associateWith { nuevos.optInt(it, pj.atributos[it] ?: minimo) }
                valores.forEach { (a, v) ->
                    if (v < minimo || v > maximo(pj.raza, a)) throw Rechazo(400, "$a fuera de su rango.")
                }
                val libres = libresAtributos(pj.senda, valores)
                if (libres.any { it < 0 }) throw Rechazo(400, "Te pasas de los puntos del grupo.")
                pj.atributos = valores
                if (accion != "confirmar") return false
                if (libres.any { it != 0 }) throw Rechazo(400, "Quedan puntos por repartir.")
            }
            "talentos" -> {
                val lista = cuerpo.optJSONArray("talentos") ?: JSONArray()
                val elecciones = cuerpo.optJSONObject("elecciones") ?: JSONObject()
                val elegidos = (0 until lista.length()).map { lista.optString(it) }
                if (elegidos.size != cuantosTalentos.getValue(pj.profesion) || elegidos.toSet().size != elegidos.size) {
                    throw Rechazo(400, "Escoge exactamente ${cuantosTalentos.getValue(pj.profesion)} talentos.")
                }
                pj.talentos = elegidos.map { t ->
                    if (t !in elegibles.getValue(pj.profesion)) throw Rechazo(400, "Talento no disponible: $t.")
                    if (t != "Especialista en arma") return@map t
                    val arma = elecciones.optString(t)
                    if (armas.none { it.nombre == arma }) throw Rechazo(400, "Ese talento pide elegir un arma.")
                    "$t ($arma)"
                }
            }
            "habilidades" -> when (accion) {
                "bloques" -> {
                    val objeto = cuerpo.optJSONObject("bloques") ?: JSONObject()
                    val nuevos = objeto.keys().asSequence().associateWith { objeto.optInt(it) }
                    nuevos.forEach { (h, n) ->
                        if (h !in habilidades) throw Rechazo(400, "Habilidad desconocida: $h.")
                        if (n < 0 || (n > 0 && afinidad(pj, h) == 0)) throw Rechazo(400, "No puedes poner bloques en $h.")
                        if (base(pj, h) + n > maximos(pj, h)) throw Rechazo(400, "$h no admite más bloques.")
                    }
                    if (nuevos.values.sum() + enHechizos(pj) > bloquesTotales) throw Rechazo(400, "No te quedan bloques.")
                    pj.bloques = nuevos.filterValues { it > 0 }
                    return false
                }
                "aprender" -> {
                    val saber = cuerpo.optString("saber")
                    val motivo = motivo(pj, saber)
                    if (motivo.isNotEmpty()) throw Rechazo(400, motivo)
                    pj.hechizos = pj.hechizos + (saber to (pj.hechizos[saber] ?: 0) + 1)
                    return false
                }
                "deshacer" -> {
                    val saber = cuerpo.optString("saber")
                    val n = pj.hechizos[saber] ?: throw Rechazo(400, "No sabes nada de $saber.")
                    pj.hechizos = if (n > 1) pj.hechizos + (saber to n - 1) else pj.hechizos - saber
                    return false
                }
                "confirmar" -> return true
                else -> throw Rechazo(400, "Acción desconocida.")
            }
            "armadura" -> {
                val pack = packs.firstOrNull { it.id == valor }
                if (valor.isNotEmpty() && pack == null) throw Rechazo(400, "Armadura desconocida.")
                if (pack != null && pack.nivel > nivelArmadura.getValue(pj.profesion)) {
                    throw Rechazo(400, "Tu dominio no llega a esa armadura.")
                }
                pj.armadura = valor
            }
            "combate" -> when (accion) {
                "elegir" -> {
                    val e = cuerpo.optJSONObject("estilo") ?: JSONObject()
                    val fila = e.optString("habilidad")
                    if (fila !in filas(pj)) throw Rechazo(400, "Esa habilidad no lleva estilo.")
                    val estilo = estilos(pj).firstOrNull { it.optString("id") == e.optString("estilo") }
                        ?: throw Rechazo(400, "Estilo desconocido.")
                    if (!estilo.optBoolean("permitido")) throw Rechazo(400, estilo.optString("motivo"))
                    val ids = { campo: String -> estilo.getJSONArray(campo).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("id") } } }
                    if (e.optString("armaID") !in ids("armas")) throw Rechazo(400, "Esa arma no va con el estilo.")
                    val pide = estilo.optBoolean("pideSegundaArma")
                    if (pide && e.optString("armaSecundariaID") !in ids("armasManoNoHabil")) {
                        throw Rechazo(400, "Este estilo pide un arma para la mano no hábil.")
                    }
                    pj.estilos[fila] = JSONObject().put("habilidad", fila).put("estilo", estilo.getString("id"))
                        .put("nombre", estilo.getString("nombre")).put("armaID", e.optString("armaID"))
                        .put("armaSecundariaID", if (pide) e.optString("armaSecundariaID") else "")
                        .put("conEscudo", estilo.optBoolean("llevaEscudo")).put("derivadoDe", e.optString("derivadoDe"))
                    return false
                }
                "confirmar" -> if (filas(pj).any { it !in pj.estilos }) throw Rechazo(400, "Faltan estilos por elegir.")
                else -> throw Rechazo(400, "Acción desconocida.")
            }
            else -> throw Rechazo(400, "Paso desconocido.")
        }
        return true
    }

    // ── Reglas ──

    private fun atributo(pj: Personaje, nombre: String) = pj.atributos[nombre] ?: minimo

    private fun libresAtributos(senda: String, valores: Map<String, Int>): List<Int> =
        listOf("fisicos", "mentales", "sociales").mapIndexed { i, grupo ->
            sendas.getValue(senda)[i] - grupoDe.filterValues { it == grupo }.keys.sumOf { (valores[it] ?: minimo) - minimo }
        }

    private fun afinidad(pj: Personaje, h: String): Int = when (h) {
        in prohibidas[pj.profesion].orEmpty() -> 0
        in afines[pj.profesion].orEmpty() -> 2
        else -> 1
    }

    private fun base(pj: Personaje, h: String) = if (afinidad(pj, h) == 2) 1 else 0
    private fun maximos(pj: Personaje, h: String) = when (afinidad(pj, h)) { 0 -> 0; 1 -> 3; else -> 4 }
    private fun enHechizos(pj: Personaje) = pj.hechizos.values.sum() * costeHechizo
    private fun maximoHechizos(pj: Personaje) = atributo(pj, "MEMORIA") / 2

    private fun motivo(pj: Personaje, saber: String): String {
        val niveles = saberes[saber] ?: return "Saber desconocido."
        return when {
            (pj.hechizos[saber] ?: 0) >= niveles.size -> "Ya sabes todo este saber."
            pj.hechizos.values.sum() >= maximoHechizos(pj) -> "Tu memoria no da para más hechizos."
            bloquesTotales - pj.bloques.values.sum() - enHechizos(pj) < costeHechizo -> "No te quedan bloques para otro hechizo."
            else -> ""
        }
    }

    private fun totalHabilidad(pj: Personaje, h: String): Int =
        (base(pj, h) + (pj.bloques[h] ?: 0)) * 10 + atributo(pj, atributoDeGrupo.getValue(habilidades.getValue(h))) * 2

    private fun filas(pj: Personaje) = filasCombate.filter { afinidad(pj, it) > 0 }

    private fun estilos(pj: Personaje): List<JSONObject> {
        val fuerza = atributo(pj, "FUERZA")
        val ambidiestro = pj.talentos.contains("Ambidiestro")
        val manoHabil = armas.filter { it.fuerza <= fuerza }
        val unaMano = manoHabil.filter { it.categoria == "corta" || it.id == "espada_larga" }
        val noHabil = armas.filter { it.categoria == "corta" && (if (ambidiestro) it.fuerza else it.fuerza * 2) <= fuerza }
        fun estilo(id: String, nombre: String, descripcion: String, lista: List<Arma>, segunda: List<Arma>, escudo: Boolean, talento: String?): JSONObject {
            val motivo = when {
                talento != null && talento !in inherentes[pj.profesion].orEmpty() -> "No tienes el talento de dominio de este estilo."
                lista.isEmpty() || (id == "dos" && segunda.isEmpty()) -> "Con FUERZA $fuerza no puedes empuñar ningún arma de este estilo."
                else -> ""
            }
            return JSONObject().put("id", id).put("nombre", nombre).put("descripcion", descripcion)
                .put("armas", JSONArray(lista.map(::armaJson))).put("armasManoNoHabil", JSONArray(segunda.map(::armaJson)))
                .put("pideSegundaArma", id == "dos").put("llevaEscudo", escudo)
                .put("permitido", motivo.isEmpty()).put("motivo", motivo)
        }
        return listOf(
            estilo("una", "Una arma", "Un arma en la mano hábil.", manoHabil, emptyList(), false, null),
            estilo("escudo", "Arma y escudo", "Un arma y un escudo para cubrirte.", unaMano, emptyList(), true, "Dominio de armadura"),
            estilo("dos", "Dos armas", "Un arma en cada mano.", unaMano, noHabil, false, null),
        )
    }

    private fun armaJson(a: Arma) = JSONObject().put("id", a.id).put("nombre", a.nombre).put("categoria", a.categoria)
        .put("fuerza", a.fuerza).put("ataqueTecnico", a.ataqueTecnico).put("dano", a.dano).put("critico", a.critico)
        .put("alcance", 0).put("exotica", false).put("deLaCasa", false)

    private fun bonificadores(pj: Personaje): JSONObject {
        val a = { n: String -> atributo(pj, n) }
        return JSONObject()
            .put("puntosVida", a("CORPULENCIA") * 2 + a("FUERZA")).put("puntosMagia", a("PODER") * 2)
            .put("movimiento", a("RAPIDEZ") + 5).put("iniciativa", a("RAPIDEZ") + a("PERCEPCIÓN"))
            .put("dadosAtaque", a("DESTREZA") / 3).put("dadosDefensa", a("CORPULENCIA") / 3).put("dadosEsquiva", a("RAPIDEZ") / 3)
            .put("bonificadorDano", "${(a("FUERZA") - 3) / 2}").put("bonificadorAtaque", (a("DESTREZA") - 3) / 2)
            .put("bonificadorAtaqueTecnico", (a("RAZONAMIENTO") - 3) / 2).put("bonificadorAtaqueDistancia", (a("PERCEPCIÓN") - 3) / 2)
            .put("bonificadorEsquivar", (a("RAPIDEZ") - 3) / 2).put("percepcion", a("PERCEPCIÓN") * 5).put("liderazgo", a("CARISMA") * 5)
            .put("indiceExitoHechizo", a("PODER") * 5).put("indiceExitoPlegaria", a("CARISMA") * 5)
            .put("ayudas", JSONObject().put("cantidad", a("MEMORIA") / 3).put("porcentaje", a("MEMORIA") * 5))
            .put("maximoHechizos", maximoHechizos(pj)).put("bonificadorExperiencia", a("RAZONAMIENTO") - 5)
    }

    // ── Estado ──

    private fun estado(pj: Personaje): Respuesta {
        val paso = if (pj.terminado) "" else pasos[pj.paso]
        val borrador = JSONObject().put("nombre", "").put("raza", pj.raza).put("senda", pj.senda).put("profesion", pj.profesion)
            .put("nivel", 1).put("aspecto", pj.aspecto).put("atributos", JSONObject(pj.atributos))
            .put("talentosElegidos", JSONArray(pj.talentos)).put("bloques", JSONObject(pj.bloques))
            .put("rasgoEspecial", pj.rasgoEspecial).put("eventoJuventud", pj.eventoJuventud)
        val ficha = JSONObject().put("bonificadores", bonificadores(pj))
            .put("talentos", JSONArray(inherentes[pj.profesion].orEmpty() + pj.talentos))
            .put("armadura", packs.firstOrNull { it.id == pj.armadura }?.proteccion ?: 0)
        if (pj.profesion.isNotEmpty()) ficha.put("habilidades", JSONArray(habilidades.keys.map { habilidadJson(pj, it) }))
        ficha.put("estilos", JSONArray(pj.estilos.values.map { estiloFicha(pj, it) }))
        val estado = JSONObject().put("paso", paso).put("indice", if (pj.terminado) pasos.size - 1 else pj.paso)
            .put("total", pasos.size).put("pasoAnterior", if (pj.paso > 0 && !pj.terminado) pasos[pj.paso - 1] else "")
            .put("borrador", borrador).put("ficha", ficha)
        when (paso) {
            "raza" -> estado.put("razas", opciones(razas))
            "senda" -> estado.put("sendas", opciones(sendas.mapValues { (_, p) -> "Físicos ${p[0]}, mentales ${p[1]}, sociales ${p[2]}." }))
            "profesion" -> estado.put("profesiones", opciones(profesiones.associateWith { "" }))
            "atributos" -> {
                val totales = sendas.getValue(pj.senda)
                val libres = libresAtributos(pj.senda, pj.atributos)
                estado.put("atributos", JSONObject()
                    .put("maximos", JSONObject(grupoDe.keys.associateWith { maximo(pj.raza, it) }))
                    .put("minimo", minimo)
                    .put("libres", JSONObject().put("fisicos", libres[0]).put("mentales", libres[1]).put("sociales", libres[2]))
                    .put("totales", JSONObject().put("fisicos", totales[0]).put("mentales", totales[1]).put("sociales", totales[2]))
                    .put("grupos", JSONObject(grupoDe)))
            }
            "talentos" -> estado.put("talentos", JSONObject()
                .put("inherentes", opciones(inherentes.getValue(pj.profesion).associateWith { "" }))
                .put("elegibles", opciones(elegibles.getValue(pj.profesion).associateWith { "" }))
                .put("cuantosEscoger", cuantosTalentos.getValue(pj.profesion))
                .put("cuantosFaltan", cuantosTalentos.getValue(pj.profesion))
                .put("parametros", JSONArray().put(JSONObject().put("talento", "Especialista en arma").put("tipo", "arma")
                    .put("que", "el arma").put("opciones", JSONArray(armas.map { it.nombre })))))
            "habilidades" -> {
                val gastados = pj.bloques.values.sum() + enHechizos(pj)
                val h = JSONObject().put("grupos", JSONArray(habilidades.values.distinct()))
                    .put("totales", bloquesTotales).put("gastados", gastados).put("libres", bloquesTotales - gastados)
                    .put("enHechizos", enHechizos(pj))
                if ("Don arcano" in inherentes[pj.profesion].orEmpty()) {
                    h.put("hechizos", JSONObject().put("costeEnBloques", costeHechizo).put("maximo", maximoHechizos(pj))
                        .put("conocidos", pj.hechizos.values.sum()).put("poder", atributo(pj, "PODER"))
                        .put("saberes", JSONArray(saberes.map { (saber, niveles) ->
                            val n = pj.hechizos[saber] ?: 0
                            JSONObject().put("saber", saber)
                                .put("aprendidos", JSONArray((0 until n).map { JSONObject().put("nivel", it + 1).put("nombre", niveles[it]) }))
                                .put("siguienteNivel", if (n < niveles.size) n + 1 else 0)
                                .put("siguienteNombre", niveles.getOrElse(n) { "" })
                                .put("motivo", motivo(pj, saber))
                        })))
                }
                estado.put("habilidades", h)
            }
            "armadura" -> {
                val nivel = nivelArmadura.getValue(pj.profesion)
                val a = JSONObject().put("nivelMaximo", nivel)
                    .put("proteccionSinArmadura", atributo(pj, "CORPULENCIA") / 3)
                    .put("luchaDesnudo", atributo(pj, "CORPULENCIA") >= 6)
                    .put("packs", JSONArray(packs.map { p ->
                        JSONObject().put("id", p.id).put("nombre", p.nombre).put("nivel", p.nivel).put("proteccion", p.proteccion)
                            .put("piezas", JSONArray(p.piezas.map { (n, v) -> JSONObject().put("nombre", n).put("zona", "").put("nivel", p.nivel).put("proteccion", v) }))
                            .put("permitido", p.nivel <= nivel)
                            .put("motivo", if (p.nivel <= nivel) "" else "Tu dominio de armadura llega al nivel $nivel.")
                            .put("aviso", "")
                    }))
                    .put("restricciones", JSONArray())
                if (pj.profesion == "Hechicero") {
                    a.put("restricciones", JSONArray().put(JSONObject().put("saber", "Arcanos")
                        .put("explicacion", "La armadura impide conjurar.").put("bloquea", true)))
                }
                estado.put("armadura", a)
            }
            "combate" -> {
                val filas = filas(pj)
                estado.put("estilos", JSONObject()
                    .put("filas", JSONArray(filas.map { f ->
                        JSONObject().put("habilidad", f).put("base", totalHabilidad(pj, f)).put("elegido", pj.estilos[f] ?: JSONObject.NULL)
                    }))
                    .put("cuantosEscoger", filas.size).put("cuantosFaltan", filas.count { it !in pj.estilos })
                    .put("estilos", JSONArray(estilos(pj))).put("peleaDesarmada", (pj.bloques["Pelea"] ?: 0) > 0)
                    .put("fuerza", atributo(pj, "FUERZA")).put("ambidiestro", "Ambidiestro" in pj.talentos))
            }
        }
        return Respuesta(200, JSONObject().put("id", pj.id).put("terminado", pj.terminado).put("estado", estado))
    }

    private fun opciones(mapa: Map<String, String>) =
        JSONArray(mapa.map { (valor, descripcion) -> JSONObject().put("valor", valor).put("descripcion", descripcion) })

    private fun habilidadJson(pj: Personaje, h: String): JSONObject {
        val anadidos = pj.bloques[h] ?: 0
        val bonAtributo = atributo(pj, atributoDeGrupo.getValue(habilidades.getValue(h))) * 2
        val total = totalHabilidad(pj, h)
        return JSONObject().put("nombre", h).put("grupo", habilidades.getValue(h))
            .put("bloquesBase", base(pj, h)).put("bloquesAnadidos", anadidos).put("bloquesTotales", base(pj, h) + anadidos)
            .put("base", (base(pj, h) + anadidos) * 10).put("bonAtributo", bonAtributo).put("bonExterno", 0)
            .put("total", total).put("afinidad", afinidad(pj, h)).put("bloquesMaximos", maximos(pj, h))
            .put("hastaSiguienteEscalon", 10 - total % 10)
    }

    private fun estiloFicha(pj: Personaje, elegido: JSONObject): JSONObject {
        val b = bonificadores(pj)
        val arma = armas.first { it.id == elegido.getString("armaID") }
        val segunda = armas.firstOrNull { it.id == elegido.optString("armaSecundariaID") }
        val penalizacion = if (segunda != null) -10 else 0
        val base = totalHabilidad(pj, elegido.getString("habilidad"))
        return JSONObject().put("habilidad", elegido.getString("habilidad")).put("nombre", elegido.getString("nombre"))
            .put("armas", JSONArray(listOfNotNull(arma.nombre, segunda?.nombre))).put("critico", arma.critico)
            .put("dadosAtaque", b.getInt("dadosAtaque") + if (segunda != null) 1 else 0)
            .put("dadosDefensa", b.getInt("dadosDefensa") + if (elegido.optBoolean("conEscudo")) 1 else 0)
            .put("tacTexto", "").put("alcance", 0).put("dano", arma.dano)
            .put("porcentajeBase", base).put("bonificadorAtaque", b.getInt("bonificadorAtaque"))
            .put("penalizacionEstilo", penalizacion).put("porcentajeTotal", base + b.getInt("bonificadorAtaque") + penalizacion)
            .put("atributoAtaque", if (arma.ataqueTecnico) "RAZONAMIENTO" else "DESTREZA")
    }
}
