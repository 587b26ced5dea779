/*
 * Builds an immutable snapshot of a character-creation process from a JSON response: the current
 * step and its position, a draft, the choices offered for each step, and the values already on the
 * sheet. desdeJson reads id and terminado from the top-level object. Most other fields come from
 * its nested "estado" object, and the sheet fields come from "estado.ficha".
 */
package com.selteno.taberna.nucleo.red

import org.json.JSONObject

data class EstadoCreacion(
    val id: String,
    val paso: String,
    val indice: Int,
    val total: Int,
    val pasoAnterior: String,
    val terminado: Boolean,
    val borrador: Borrador,
    val bonificadores: Bonificadores,
    val talentosPuestos: List<String>,
    val razas: List<Opcion>,
    val sendas: List<Opcion>,
    val profesiones: List<Opcion>,
    val atributos: OpcionesAtributos?,
    val talentos: OpcionesTalentos?,
    val habilidades: OpcionesHabilidades?,
    val armadura: OpcionesArmadura?,
    val estilos: OpcionesEstilos?,
    val fichaHabilidades: List<HabilidadFicha>,
    val fichaArmadura: Int,
    val fichaEstilos: List<EstiloFicha>
) {
    companion object {
        /**
         * Tolerates missing keys: each org.json opt* call returns a default instead of throwing,
         * so partial responses still yield an instance.
         */
        fun desdeJson(json: JSONObject): EstadoCreacion {
            // Substituting an empty object keeps the chained reads below from failing on a null
            // receiver when "estado" or "ficha" is absent.
            val estado = json.optJSONObject("estado") ?: JSONObject()
            val ficha = estado.optJSONObject("ficha") ?: JSONObject()
            return EstadoCreacion(
                id = json.optString("id"),
                paso = estado.optString("paso"),
                indice = estado.optInt("indice"),
                total = estado.optInt("total"),
                pasoAnterior = estado.optString("pasoAnterior"),
                terminado = json.optBoolean("terminado"),
                borrador = Borrador.desdeJson(estado.optJSONObject("borrador")),
                bonificadores = Bonificadores.desdeJson(ficha.optJSONObject("bonificadores")),
                talentosPuestos = listaDeTextos(ficha.optJSONArray("talentos")),
                razas = Opcion.listaDe(estado.optJSONArray("razas")),
                sendas = Opcion.listaDe(estado.optJSONArray("sendas")),
                profesiones = Opcion.listaDe(estado.optJSONArray("profesiones")),
                atributos = OpcionesAtributos.desdeJson(estado.optJSONObject("atributos")),
                talentos = OpcionesTalentos.desdeJson(estado.optJSONObject("talentos")),
                habilidades = OpcionesHabilidades.desdeJson(estado.optJSONObject("habilidades")),
                armadura = OpcionesArmadura.desdeJson(estado.optJSONObject("armadura")),
                estilos = OpcionesEstilos.desdeJson(estado.optJSONObject("estilos")),
                fichaHabilidades = HabilidadFicha.listaDe(ficha.optJSONArray("habilidades")),
                fichaArmadura = ficha.optInt("armadura"),
                fichaEstilos = EstiloFicha.listaDe(ficha.optJSONArray("estilos"))
            )
        }

        /**
         * String identifiers for the creation steps.
         */
        const val PASO_RAZA = "raza"
        const val PASO_SENDA = "senda"
        const val PASO_PROFESION = "profesion"
        const val PASO_ATRIBUTOS = "atributos"
        const val PASO_TALENTOS = "talentos"
        const val PASO_HABILIDADES = "habilidades"
        const val PASO_ARMADURA = "armadura"
        const val PASO_ASPECTO = "aspecto"
        const val PASO_COMBATE = "combate"
        const val PASO_RASGOS = "rasgos"
    }
}
