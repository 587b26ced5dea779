/*
 * Shows a read-only character sheet for one id. An effect fetches the creation state with the
 * session token, and the screen renders from two remembered states: the loaded EstadoCreacion and
 * an optional warning text. The main composable draws the title and a race/profession line, then
 * exactly one of the warning, a loading text or the sheet body. CuerpoDeFicha builds the sheet
 * from the loaded state using ContenedorFichaLocal for titled sections and FilaDato for
 * label–value rows. Both the on-screen link and the system back button call alVolver.
 */
package com.selteno.taberna.ui.personaje

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.selteno.taberna.nucleo.Idioma
import com.selteno.taberna.nucleo.Sesion
import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed
import com.selteno.taberna.nucleo.red.mensaje
import com.selteno.taberna.ui.tema.SelteNo
import com.selteno.taberna.ui.tema.componentes.EnlaceSelteNo
import com.selteno.taberna.ui.tema.componentes.FondoSelteNo
import com.selteno.taberna.ui.tema.componentes.TituloForja

/** Orden canónico de presentación de los atributos. */
private val OrdenAtributosFicha = listOf(
    "FUERZA", "CORPULENCIA", "DESTREZA", "RAPIDEZ",
    "RAZONAMIENTO", "MEMORIA", "PODER",
    "PERCEPCIÓN", "CARISMA",
)

/**
 * Ficha informativa del personaje. Muestra el resumen que se conoce del estado de
 * creación: identidad, atributos, derivados, armadura, talentos y habilidades.
 */
@Composable
fun PantallaFichaPersonaje(
    id: String,
    alVolver: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos

    // Null until a successful load; the body treats null as still loading unless a warning is set.
    val estado = remember { mutableStateOf<EstadoCreacion?>(null) }
    // Any non-null text here takes precedence over the sheet, so after a failed load only the
    // message is shown.
    val aviso = remember { mutableStateOf<String?>(null) }

    // Keyed on id, so the load runs on first composition and again whenever a different id is
    // passed; recompositions with the same id do not refetch.
    LaunchedEffect(id) {
        val token = Sesion.token
        // Without a token no request is made: the warning is set and estado stays as it was.
        if (token == null) {
            aviso.value = Idioma.t("La sesión ha caducado. Vuelve a entrar.")
            return@LaunchedEffect
        }
        // Success stores the state and clears any earlier warning; failure leaves estado untouched
        // and sets the warning from the failure's message.
        when (val red = ApiPersonajes.estado(token, id)) {
            is ResultadoRed.Exito -> { estado.value = red.valor; aviso.value = null }
            is ResultadoRed.Fallo -> aviso.value = red.mensaje()
        }
    }

    // El botón atrás del sistema equivale a "Volver".
    BackHandler(onBack = alVolver)

    // Copied into a local val so the null checks below can smart-cast it to non-null.
    val creacion = estado.value
    FondoSelteNo(modifier, 0.62f) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The scroll wraps the whole page, so a long sheet scrolls together with the title and
            // the back link.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Falls back in two steps: with no loaded state the title is "Ficha", and a loaded
                // but blank name such as "  " gives "Sin nombre".
                val titulo = creacion?.borrador?.nombre
                    ?.ifBlank { Idioma.t("Sin nombre") }
                    ?: Idioma.t("Ficha")
                TituloForja(titulo, estilo = tipos.titulo)

                if (creacion != null) {
                    Spacer(Modifier.height(6.dp))
                    // Blank parts are dropped before joining, e.g. a race of "Elfo" with an empty
                    // profession shows only the race; with both blank the joined text is empty and
                    // "Sin definir" is shown instead.
                    val quien = listOf(creacion.borrador.raza, creacion.borrador.profesion)
                        .filter { it.isNotBlank() }
                        .joinToString(" · ") { Idioma.t(it) }
                        .ifBlank { Idioma.t("Sin definir") }
                    Text(
                        text = quien,
                        color = colores.textoSecundario,
                        textAlign = TextAlign.Center,
                        style = tipos.cuerpoPequeno,
                    )
                }

                Spacer(Modifier.height(18.dp))

                // widthIn after fillMaxWidth caps the content at AnchoMaximoCreacion on wide
                // screens while the outer column still centres it.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .widthIn(max = AnchoMaximoCreacion),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    val mensajeAviso = aviso.value
                    // Branch order sets priority: warning first, then the loading text while no
                    // state exists, then the sheet.
                    when {
                        mensajeAviso != null -> Text(
                            text = mensajeAviso,
                            modifier = Modifier.fillMaxWidth(),
                            color = colores.acento,
                            textAlign = TextAlign.Center,
                            style = tipos.cuerpo,
                        )

                        creacion == null -> Text(
                            text = Idioma.t("Cargando…"),
                            modifier = Modifier.fillMaxWidth(),
                            color = colores.textoSecundario,
                            textAlign = TextAlign.Center,
                            style = tipos.cuerpo,
                        )

                        else -> CuerpoDeFicha(creacion = creacion)
                    }
                }

                Spacer(Modifier.height(24.dp))
                // Same callback as the system back handler, so both exits behave identically.
                EnlaceSelteNo(Idioma.t("Volver"), alVolver)
            }
        }
    }
}

//  ⚙ CUERPO DE LA FICHA
/** Bloques informativos a partir del estado: identidad, atributos, derivados, talentos, habilidades. */
@Composable
private fun CuerpoDeFicha(creacion: EstadoCreacion) {
    // Everything emitted here lands directly in the caller's spacedBy(14.dp) column, so each block
    // and the closing note are separated by 14 dp.
    val borrador = creacion.borrador
    // Source of every number in the Derivados block except armour, which comes from the state
    // itself.
    val dat = creacion.bonificadores

    // Level is always shown; the other identity rows appear only when their value is non-blank or,
    // for aspecto, above zero.
    ContenedorFichaLocal(Idioma.t("Identidad")) {
        FilaDato(Idioma.t("Nivel"), borrador.nivel.toString())
        if (borrador.senda.isNotBlank()) FilaDato(Idioma.t("Senda"), Idioma.t(borrador.senda))
        if (borrador.aspecto > 0) FilaDato(Idioma.t("Aspecto"), borrador.aspecto.toString())
        if (borrador.rasgoEspecial.isNotBlank()) {
            FilaDato(Idioma.t("Rasgo especial"), Idioma.t(borrador.rasgoEspecial))
        }
        if (borrador.eventoJuventud.isNotBlank()) {
            FilaDato(Idioma.t("Juventud"), Idioma.t(borrador.eventoJuventud))
        }
    }

    ContenedorFichaLocal(Idioma.t("Atributos")) {
        // Iterates the fixed list rather than the map, so rows follow that order; map keys not in
        // the list are never shown, and listed names absent from the map are skipped.
        OrdenAtributosFicha.forEach { nombre ->
            borrador.atributos[nombre]?.let { valor ->
                FilaDato(Idioma.t(nombre), valor.toString())
            }
        }
    }

    ContenedorFichaLocal(Idioma.t("Derivados")) {
        FilaDato(Idioma.t("Puntos de vida"), dat.puntosVida.toString())
        FilaDato(Idioma.t("Puntos de magia"), dat.puntosMagia.toString())
        FilaDato(Idioma.t("Movimiento"), dat.movimiento.toString())
        // The three dice counts share one row, e.g. 2, 1 and 3 render as "2/1/3".
        FilaDato(
            Idioma.t("Dados ataque/defensa/esquiva"),
            "${dat.dadosAtaque}/${dat.dadosDefensa}/${dat.dadosEsquiva}",
        )
        FilaDato(Idioma.t("Iniciativa"), dat.iniciativa.toString())
        // bonificadorDano is already text and is shown as given, unlike the numeric rows around
        // it.
        FilaDato(Idioma.t("Bonif. daño"), dat.bonificadorDano)
        // Perception is shown as a percentage, e.g. 45 renders as "45%".
        FilaDato(Idioma.t("Percepción"), dat.percepcion.toString() + "%")
        FilaDato(Idioma.t("Armadura"), creacion.fichaArmadura.toString())
    }

    // The whole Talentos block, title included, is omitted when no talents are set.
    if (creacion.talentosPuestos.isNotEmpty()) {
        ContenedorFichaLocal(Idioma.t("Talentos")) {
            creacion.talentosPuestos.forEach { talento ->
                Text(
                    text = "· " + Idioma.t(talento),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 1.dp),
                    color = SelteNo.colores.texto,
                    style = SelteNo.tipos.cuerpoPequeno,
                )
            }
        }
    }

    // Solo se listan las habilidades con bloques añadidos.
    val desarrolladas = creacion.fichaHabilidades.filter { it.bloquesAnadidos > 0 }
    // With no developed skills the block is left out entirely; each row shows the skill's total
    // followed by a percent sign.
    if (desarrolladas.isNotEmpty()) {
        ContenedorFichaLocal(Idioma.t("Habilidades desarrolladas")) {
            desarrolladas.forEach { ficha ->
                FilaDato(Idioma.t(ficha.nombre), ficha.total.toString() + "%")
            }
        }
    }

    // Closing note, shown after the blocks whatever their content.
    Text(
        text = Idioma.t("La ficha completa llegará con la fase de ficha."),
        modifier = Modifier.fillMaxWidth(),
        color = SelteNo.colores.textoSecundario,
        textAlign = TextAlign.Center,
        style = SelteNo.tipos.cuerpoPequeno,
    )
}

/** Bloque con título pequeño en color de ornamento y el contenido debajo. */
@Composable
private fun ContenedorFichaLocal(titulo: String, contenido: @Composable () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = titulo,
            color = SelteNo.colores.ornamento,
            style = SelteNo.tipos.etiqueta,
        )
        // Fixed 4 dp gap between title and content; the content lays out inside this column, so
        // its rows stack vertically.
        Spacer(Modifier.height(4.dp))
        contenido()
    }
}

/** Fila nombre–valor: nombre en color secundario, valor en color de texto. */
@Composable
private fun FilaDato(nombre: String, valor: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 1.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the label all the width left after the value is measured, pushing the
        // value to the row's right end; a long label wraps rather than squeezing the value.
        Text(
            text = nombre,
            modifier = Modifier.weight(1f),
            color = SelteNo.colores.textoSecundario,
            style = SelteNo.tipos.cuerpoPequeno,
        )
        Text(
            text = valor,
            color = SelteNo.colores.texto,
            style = SelteNo.tipos.cuerpoPequeno,
        )
    }
}
