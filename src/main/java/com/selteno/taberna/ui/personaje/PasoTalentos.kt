/*
 * Builds the talent-picking step of a character wizard as a stateless composable: the caller owns
 * the chosen talents and their parameter choices, and every change goes back through alSeleccionar
 * as a new list and map. Tapping a row runs through alternar, which either drops a talent, adds it
 * directly, or stores it in pendiente so DialogoParametro asks for its option first. Only after
 * that dialog's choice are the talent and its option added together. Continue stays disabled until
 * exactly aEscoger talents are chosen, unless none are to be chosen.
 */
package com.selteno.taberna.ui.personaje

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.selteno.taberna.nucleo.Idioma.t
import com.selteno.taberna.nucleo.red.OpcionesTalentos
import com.selteno.taberna.nucleo.red.ParametroTalento
import com.selteno.taberna.ui.tema.SelteNo
import com.selteno.taberna.ui.tema.formaPanel
import com.selteno.taberna.ui.tema.componentes.BotonSelteNo
import com.selteno.taberna.ui.tema.componentes.ContenedorFicha

/**
 * Paso del asistente para escoger talentos.
 *
 * Muestra los talentos inherentes y la lista de talentos elegibles, de la que se escogen
 * exactamente los permitidos. Los talentos con parámetro piden la elección al seleccionarse,
 * que queda en [elecciones].
 */
@Composable
fun PasoTalentos(
    opciones: OpcionesTalentos,
    seleccionados: List<String>,
    elecciones: Map<String, String>,
    alSeleccionar: (List<String>, Map<String, String>) -> Unit,
    alContinuar: () -> Unit,
    habilitado: Boolean,
    modifier: Modifier = Modifier,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    /** Talento con parámetro pendiente de elegir; con valor se abre el diálogo. */
    var pendiente by remember { mutableStateOf<ParametroTalento?>(null) }
    // aEscoger is the exact count required, so completo is true only on equality; for example 1 of
    // 2 chosen leaves Continue disabled.
    val aEscoger = opciones.aEscoger
    val completo = seleccionados.size == aEscoger

    // Works from the seleccionados and elecciones of the current composition and never edits them;
    // it reports new collections, and the caller must pass them back for the screen to change.
    fun alternar(s: String) {
        // Deselecting also removes any stored option for that talent, so a later reselection asks
        // for it again.
        if (seleccionados.contains(s)) {
            alSeleccionar(seleccionados - s, elecciones - s)
            return
        }
        // Guards the limit even though full lists already disable unchosen rows.
        if (seleccionados.size >= aEscoger) return
        val parametro = opciones.parametroDe(s)
        // A parameter with an empty option list is treated like a plain talent and added with no
        // entry in elecciones.
        if (parametro != null && parametro.opciones.isNotEmpty()) pendiente = parametro
        else alSeleccionar(seleccionados + s, elecciones)
    }

    Column(modifier.fillMaxWidth()) {
        // Inherent talents are shown for reference only; they are not counted in seleccionados or
        // aEscoger.
        if (opciones.inherentes.isNotEmpty()) {
            ContenedorFicha(titulo = t("Ya los tienes")) {
                opciones.inherentes.forEach { talento ->
                    Text("• ${t(talento.valor)}", color = colores.texto, style = tipos.cuerpo)
                    if (talento.descripcion.isNotBlank()) {
                        Text(
                            t(talento.descripcion),
                            color = colores.textoSecundario,
                            style = tipos.cuerpoPequeno,
                            modifier = Modifier.padding(start = 12.dp, bottom = 6.dp),
                        )
                    }
                }
            }
            Spacer(Modifier.height(18.dp))
        }

        if (aEscoger == 0) {
            Text(
                t("Tu raza no escoge talentos adicionales."),
                color = colores.textoSecundario,
                style = tipos.cuerpo,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(18.dp))
            BotonSelteNo(t("Continuar"), alContinuar, habilitado = habilitado)
            // Column is inline, so this returns from PasoTalentos itself and skips the list and
            // the dialog block below.
            return
        }

        // Picks the singular word only for exactly one talent; aEscoger 3 gives the plural.
        Text(
            "${t("Escoge")} $aEscoger ${t(if (aEscoger == 1) "talento" else "talentos")}",
            color = colores.brillo,
            style = tipos.subtitulo,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
        Text(
            "${t("Llevas")} ${seleccionados.size}/$aEscoger",
            color = colores.textoSecundario,
            style = tipos.cuerpoPequeno,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
        )

        // A row is marked chosen by matching candidato.valor against seleccionados, so the list
        // stores talent values rather than positions.
        opciones.elegibles.forEach { candidato ->
            val elegido = seleccionados.contains(candidato.valor)
            // Chosen rows stay clickable so they can be removed; unchosen rows lock once the count
            // is reached. With aEscoger 2 and one chosen, every row is enabled; with two chosen,
            // only those two are.
            FilaTalento(
                nombre = candidato.valor,
                descripcion = candidato.descripcion,
                eleccion = elecciones[candidato.valor],
                elegido = elegido,
                habilitado = habilitado && (elegido || seleccionados.size < aEscoger),
                onClick = { alternar(candidato.valor) },
            )
        }

        Spacer(Modifier.height(18.dp))
        // Needs both the outer habilitado flag and a complete selection.
        BotonSelteNo(t("Continuar"), alContinuar, habilitado = habilitado && completo)
    }

    // While pendiente is set the dialog stays open; picking an option adds the talent with its
    // option, and cancelling or dismissing clears pendiente without changing the selection.
    pendiente?.let { parametro ->
        DialogoParametro(
            talento = parametro,
            alElegir = { elegido ->
                alSeleccionar(seleccionados + parametro.talento, elecciones + (parametro.talento to elegido))
                pendiente = null
            },
            alCerrar = { pendiente = null },
        )
    }
}

/**
 * Draws one selectable talent row: filled diamond, raised background and ornament border when
 * chosen, with the chosen option appended to the name in parentheses.
 */
@Composable
private fun FilaTalento(
    nombre: String,
    descripcion: String,
    eleccion: String?,
    elegido: Boolean,
    habilitado: Boolean,
    onClick: () -> Unit,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    // clip comes before background so the fill follows formaPanel, and the last padding sits
    // inside the clickable area so the whole padded row reacts to taps.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp)
            .clip(formaPanel)
            .background(if (elegido) colores.superficieAlta else colores.superficie)
            .border(1.dp, if (elegido) colores.ornamento else colores.separador, formaPanel)
            .clickable(enabled = habilitado, onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            if (elegido) "◆" else "◇",
            color = if (elegido) colores.brillo else colores.textoSecundario,
            style = tipos.cuerpo,
            modifier = Modifier.padding(end = 10.dp),
        )
        Column(Modifier.weight(1f)) {
            val titulo = t(nombre) + (if (eleccion != null) " ($eleccion)" else "")
            // A chosen row keeps the normal text color even when disabled; only unchosen disabled
            // rows look inactive.
            Text(titulo, color = if (habilitado || elegido) colores.texto else colores.textoInactivo, style = tipos.cuerpo)
            if (descripcion.isNotBlank()) {
                Text(t(descripcion), color = colores.textoSecundario, style = tipos.cuerpoPequeno, modifier = Modifier.padding(top = 3.dp))
            }
        }
    }
}

/** Diálogo para elegir la opción de un talento paramétrico. */
@Composable
private fun DialogoParametro(talento: ParametroTalento, alElegir: (String) -> Unit, alCerrar: () -> Unit) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    // The dialog has no confirm button; tapping an option text is the confirmation, and the list
    // scrolls when the options do not fit.
    AlertDialog(
        onDismissRequest = alCerrar,
        title = { Text(t(talento.talento), color = colores.brillo, style = tipos.subtitulo) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(
                    "${t("Elige")} ${t(talento.que)}:",
                    color = colores.textoSecundario,
                    style = tipos.cuerpoPequeno,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
                // Each option is passed to alElegir untranslated, so the stored choice is the raw
                // value while the row shows its translation.
                talento.opciones.forEach { opcion ->
                    Text(
                        t(opcion),
                        color = colores.texto,
                        style = tipos.cuerpo,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { alElegir(opcion) }
                            .padding(vertical = 10.dp),
                    )
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = alCerrar) { Text(t("Cancelar"), color = colores.textoSecundario) } },
        containerColor = colores.superficie,
    )
}
