package com.selteno.taberna.ui.personaje

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.selteno.taberna.nucleo.Idioma
import com.selteno.taberna.nucleo.red.HabilidadFicha
import com.selteno.taberna.nucleo.red.OpcionesHabilidades
import com.selteno.taberna.nucleo.red.SaberOfrecido
import com.selteno.taberna.ui.tema.SelteNo
import com.selteno.taberna.ui.tema.componentes.BotonSelteNo
import com.selteno.taberna.ui.tema.componentes.ContenedorFicha
import com.selteno.taberna.ui.tema.componentes.EnlaceSelteNo

/**
 * Reparto de bloques entre las habilidades, agrupadas, y aprendizaje de hechizos.
 *
 * Añadir un bloque exige que la habilidad no esté prohibida, que no llegue a sus
 * bloquesMaximos y que queden bloques libres; quitarlo, que tenga alguno añadido.
 * Continuar espera a que el último reparto haya llegado al servidor ([todoMandado]).
 */
@Composable
fun PasoHabilidades(
    opciones: OpcionesHabilidades,
    filas: List<HabilidadFicha>,
    bloques: Map<String, Int>,
    bloquesGuardados: Map<String, Int>,
    habilitado: Boolean,
    todoMandado: Boolean,
    alCambiar: (Map<String, Int>) -> Unit,
    alAprender: (String) -> Unit,
    alDeshacer: (String) -> Unit,
    alContinuar: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    // Lo libre según el servidor, menos lo repartido aquí que aún no ha guardado.
    val libres = opciones.libres - (bloques.values.sum() - bloquesGuardados.values.sum())

    Column(modifier.fillMaxWidth()) {
        // Groups follow the order in opciones.grupos, so skills whose group is not listed there
        // never appear. A listed group with no skills is skipped together with its spacer.
        opciones.grupos.forEach { grupo ->
            val delGrupo = filas.filter { it.grupo == grupo }
            if (delGrupo.isEmpty()) return@forEach
            ContenedorFicha(titulo = Idioma.t(grupo)) {
                delGrupo.forEach { fila ->
                    val anadidos = bloques[fila.nombre] ?: 0
                    // Plus needs free blocks left and base plus added below the maximum. For
                    // example, base 2 with 1 added and a maximum of 4 allows one more, after which
                    // 2 + 2 = 4 disables it. Minus only needs something added here, so a skill
                    // never drops below its base. Each tap sends a new map with only this key
                    // replaced.
                    FilaHabilidad(
                        fila = fila,
                        anadidos = anadidos,
                        puedeSubir = habilitado && !fila.prohibida && libres > 0 &&
                            fila.bloquesBase + anadidos < fila.bloquesMaximos,
                        puedeBajar = habilitado && anadidos > 0,
                        alSubir = { alCambiar(bloques + (fila.nombre to anadidos + 1)) },
                        alBajar = { alCambiar(bloques + (fila.nombre to anadidos - 1)) },
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
        }

        val hechizos = opciones.hechizos
        // The spells section appears only when the options carry it. Learning and undoing use the
        // same gate as Continue, so they stay disabled until the last allocation has reached the
        // server.
        if (hechizos != null) {
            ContenedorFicha(titulo = Idioma.t("Hechizos")) {
                hechizos.saberes.forEach { saber ->
                    FilaSaber(saber, hechizos.costeEnBloques, habilitado && todoMandado, alAprender, alDeshacer)
                }
            }
            Spacer(Modifier.height(12.dp))
        }

        BotonSelteNo(
            texto = Idioma.t("Continuar"),
            onClick = alContinuar,
            habilitado = habilitado && todoMandado,
        )
        // This hint appears whenever an allocation is still unsaved, which is exactly when
        // Continue is disabled for that reason.
        if (!todoMandado) {
            Text(
                text = Idioma.t("Guardando el reparto…"),
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                color = colores.textoSecundario,
                textAlign = TextAlign.Center,
                style = tipos.cuerpoPequeno,
            )
        }
    }
}

/**
 * One skill row: its name, starred when afin, and either its total percentage or, when prohibida,
 * a dimmed name with a forbidden label. Then come minus, the count added here and plus. The row
 * only reports taps; every limit arrives precomputed in puedeSubir and puedeBajar.
 */
@Composable
private fun FilaHabilidad(
    fila: HabilidadFicha,
    anadidos: Int,
    puedeSubir: Boolean,
    puedeBajar: Boolean,
    alSubir: () -> Unit,
    alBajar: () -> Unit,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = Idioma.t(fila.nombre) + if (fila.afin) " ★" else "",
                color = if (fila.prohibida) colores.textoInactivo else colores.texto,
                style = tipos.etiqueta,
            )
            Text(
                text = if (fila.prohibida) Idioma.t("Prohibida") else "${fila.total}%",
                color = colores.textoSecundario,
                style = tipos.cuerpoPequeno,
            )
        }
        BotonCuadrado(texto = "−", habilitado = puedeBajar, alPulsar = alBajar)
        Text(
            text = anadidos.toString(),
            modifier = Modifier.padding(horizontal = 14.dp),
            color = colores.texto,
            textAlign = TextAlign.Center,
            style = tipos.cifra,
        )
        BotonCuadrado(texto = "+", habilitado = puedeSubir, alPulsar = alSubir)
    }
}

/** Un saber: los niveles aprendidos, aprender el siguiente (o por qué no) y deshacer. */
@Composable
private fun FilaSaber(
    saber: SaberOfrecido,
    coste: Int,
    habilitado: Boolean,
    alAprender: (String) -> Unit,
    alDeshacer: (String) -> Unit,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(Idioma.t(saber.saber), color = colores.texto, style = tipos.etiqueta)
        saber.aprendidos.forEach {
            Text("${it.nivel}. ${it.nombre}", color = colores.textoSecundario, style = tipos.cuerpoPequeno)
        }
        // The learn link shows the next level's name and its cost in blocks. When learning is not
        // allowed, the reason in motivo is shown instead, and nothing at all if that reason is
        // empty.
        if (saber.sePuedeAprender) {
            EnlaceSelteNo(
                texto = "${Idioma.t("Aprender")} ${saber.siguienteNombre} ($coste ${Idioma.t("bloques")})",
                onClick = { alAprender(saber.saber) },
                habilitado = habilitado,
            )
        } else if (saber.motivo.isNotEmpty()) {
            Text(saber.motivo, color = colores.textoInactivo, style = tipos.cuerpoPequeno)
        }
        // Undo appears only once at least one level is learned, and it reports the lore's name
        // rather than a level.
        if (saber.aprendidos.isNotEmpty()) {
            EnlaceSelteNo(
                texto = Idioma.t("Deshacer"),
                onClick = { alDeshacer(saber.saber) },
                habilitado = habilitado,
            )
        }
    }
}
