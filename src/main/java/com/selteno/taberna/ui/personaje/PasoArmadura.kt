/*
 * Renders the armour-choice step of character creation: a header stating how far the hero's armour
 * proficiency reaches, one notice per restriction, a "no armour" option, and then one card per
 * armour pack. Every choice goes up through alElegir, with an empty string for no armour and the
 * pack's id otherwise. The habilitado flag gates every option, and a pack must also be permitido
 * to be clickable. Packs that aren't allowed stay on screen, dimmed, with their reason. All
 * visible text passes through Idioma.t, and numbers are appended after the translated phrase.
 */
package com.selteno.taberna.ui.personaje

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.selteno.taberna.nucleo.Idioma
import com.selteno.taberna.nucleo.red.OpcionesArmadura
import com.selteno.taberna.nucleo.red.PackArmadura
import com.selteno.taberna.nucleo.red.PiezaArmadura
import com.selteno.taberna.nucleo.red.RestriccionArmadura
import com.selteno.taberna.ui.tema.SelteNo
import com.selteno.taberna.ui.tema.formaPanel
import com.selteno.taberna.ui.tema.componentes.BotonSelteNo

/**
 * El paso de elección de armadura. [alElegir] recibe `""` para ir sin armadura o el id del
 * pack escogido.
 */
@Composable
fun PasoArmadura(
    opciones: OpcionesArmadura,
    habilitado: Boolean,
    alElegir: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos

    Column(modifier = modifier.fillMaxWidth()) {
        // Contexto: hasta qué nivel de armadura llega el dominio del héroe y las restricciones
        // de sus saberes.
        if (opciones.nivelMaximo == 0) {
            // A zero level gets the highlighted blocking style, but the "no armour" option and
            // every pack below are still rendered.
            AvisoArmadura(Idioma.t("No tienes dominio de ninguna armadura: solo puedes llevar ropas protectoras."), esBloqueo = true)
        } else {
            // The level is appended after the translated phrase, so nivelMaximo 2 yields the
            // phrase followed by " 2.".
            Text(
                text = Idioma.t("Tu dominio llega al nivel") + " ${opciones.nivelMaximo}.",
                style = tipos.cuerpoPequeno,
                color = colores.textoSecundario,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // Each restriction's saber and explicacion are translated separately and joined with a
        // colon. The bloquea flag only picks the highlight colour; nothing here disables packs
        // from it.
        opciones.restricciones.forEach { r ->
            Spacer(Modifier.height(6.dp))
            AvisoArmadura("${Idioma.t(r.saber)}: ${Idioma.t(r.explicacion)}", esBloqueo = r.bloquea)
        }

        Spacer(Modifier.height(16.dp))
        // This option depends only on habilitado, not on the level or the restrictions, so it
        // stays available even when nivelMaximo is zero.
        SinArmadura(
            proteccion = opciones.proteccionSinArmadura,
            luchaDesnudo = opciones.luchaDesnudo,
            habilitado = habilitado,
            onClick = { alElegir("") },
        )

        // Packs appear in list order, and each click lambda captures its own pack's id.
        opciones.packs.forEach { pack ->
            Spacer(Modifier.height(10.dp))
            FilaPack(pack = pack, habilitado = habilitado, onClick = { alElegir(pack.id) })
        }
    }
}

/** La opción de ir sin armadura; si [luchaDesnudo], indica la protección que da. */
@Composable
private fun SinArmadura(proteccion: Int, luchaDesnudo: Boolean, habilitado: Boolean, onClick: () -> Unit) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    BotonSelteNo(texto = Idioma.t("Sin armadura"), onClick = onClick, habilitado = habilitado)
    // With luchaDesnudo, a proteccion of 3 renders as the two translated fragments around " 3 " in
    // the brillo colour. Without it, proteccion is ignored and the plain message shows.
    Text(
        text = if (luchaDesnudo) "${Idioma.t("Luchar desnudo te da")} $proteccion ${Idioma.t("de protección por tu propia constitución.")}" else Idioma.t("Sin protección."),
        style = tipos.cuerpoPequeno,
        color = if (luchaDesnudo) colores.brillo else colores.textoSecundario,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
    )
}

/**
 * Una fila del listado: nombre del pack y su protección a la derecha, nivel y piezas debajo,
 * y —si no está permitido— el motivo del bloqueo. Toda la fila es seleccionable; los no
 * permitidos se deshabilitan pero quedan a la vista.
 */
@Composable
private fun FilaPack(pack: PackArmadura, habilitado: Boolean, onClick: () -> Unit) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    // A permitted pack keeps its permitted colours while habilitado is false, because the styling
    // reads only permitido. It just stops responding to clicks.
    val seleccionable = habilitado && pack.permitido

    // Clip comes before background so the fill follows formaPanel. Clickable comes before padding
    // so the padded area is also tappable.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(formaPanel)
            .background(if (pack.permitido) colores.superficie else colores.fondo)
            .border(1.dp, if (pack.permitido) colores.ornamento else colores.separador, formaPanel)
            .clickable(enabled = seleccionable, onClick = onClick)
            .padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight makes the name column take the spare width, pushing the protection figure
            // to the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = Idioma.t(pack.nombre),
                    style = tipos.subtitulo,
                    color = if (pack.permitido) colores.texto else colores.textoInactivo,
                )
                // A level of 0 shows "Sin nivel" instead of "Nivel 0".
                Text(
                    text = if (pack.nivel == 0) Idioma.t("Sin nivel") else "${Idioma.t("Nivel")} ${pack.nivel}",
                    style = tipos.cuerpoPequeno,
                    color = colores.textoSecundario,
                )
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = pack.proteccion.toString(),
                    style = tipos.cifra,
                    color = if (pack.permitido) colores.brillo else colores.textoInactivo,
                )
                Text(Idioma.t("prot."), style = tipos.etiqueta, color = colores.textoSecundario)
            }
        }
        Spacer(Modifier.height(6.dp))
        // Piece names are translated one by one and joined with a middle dot. An empty list still
        // renders an empty text line.
        Text(
            text = pack.piezas.joinToString(" · ") { Idioma.t(it.nombre) },
            style = tipos.cuerpoPequeno,
            color = colores.textoSecundario,
        )
        // The motivo shows only for blocked packs and the aviso only for permitted ones, so a card
        // never shows both. A blank string shows neither line and no spacer.
        if (!pack.permitido && pack.motivo.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(Idioma.t(pack.motivo), style = tipos.cuerpoPequeno, color = colores.acento)
        }
        // Avisos informativos de un pack permitido: no impiden escogerlo.
        if (pack.permitido && pack.aviso.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(Idioma.t(pack.aviso), style = tipos.cuerpoPequeno, color = colores.ornamento)
        }
    }
}

/** Aviso sobre la armadura; se resalta si [esBloqueo]. */
@Composable
private fun AvisoArmadura(texto: String, esBloqueo: Boolean) {
    val colores = SelteNo.colores
    // Both kinds of notice share the same panel background; only the text colour, brillo or
    // ornamento, tells a blocking notice apart.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(formaPanel)
            .background(colores.superficie)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = texto,
            style = SelteNo.tipos.cuerpoPequeno,
            color = if (esBloqueo) colores.brillo else colores.ornamento,
            textAlign = TextAlign.Center,
        )
    }
}
