/*
 * Draws a collapsible card for one combat style and, once it is open, the weapon picker inside it.
 * TarjetaEstilo builds the header from the style's flags and then either lists the weapons
 * directly or hands the two-weapon case to DosArmas. Every weapon row goes through FilaArma, which
 * gets its secondary line from detalleDeArma. Nothing here holds state: openness, the chosen
 * main-hand weapon and every pick come in as parameters and leave through the callbacks, so the
 * caller must keep them and pass them back.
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.selteno.taberna.nucleo.Idioma
import com.selteno.taberna.nucleo.red.Arma
import com.selteno.taberna.nucleo.red.OpcionEstilo
import com.selteno.taberna.ui.tema.SelteNo
import com.selteno.taberna.ui.tema.TemaSelteNo
import com.selteno.taberna.ui.tema.formaPanel

/**
 * Un estilo de combate, plegable: se abre con un toque si está permitido y habilitado.
 *
 * Tiene dos formas según el estilo pida una o dos armas:
 * - **Una arma:** la lista de armas del estilo; se elige con un toque sobre una de ellas.
 * - **Dos armas:** primero el arma de la mano hábil (paso 1 de 2) y después la de la mano no
 *   hábil (paso 2 de 2), con un aviso sobre la FUERZA que pide.
 */
@Composable
fun TarjetaEstilo(
    estilo: OpcionEstilo,
    abierto: Boolean,
    /** Arma elegida para la mano hábil; solo importa en los estilos de dos armas. */
    armaManoHabil: Arma?,
    ambidiestro: Boolean,
    habilitado: Boolean,
    alAbrir: () -> Unit,
    alElegirArma: (Arma) -> Unit,
    alElegirManoHabil: (Arma) -> Unit,
    alRehacerManoHabil: () -> Unit,
    alElegirManoNoHabil: (Arma) -> Unit,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos

    // Clip comes before background and clickable so that both the fill and the ripple follow
    // formaPanel. Clickable comes before padding, so the 12dp padding is part of the touch area.
    // The card reacts to a tap only when habilitado and estilo.permitido are both true. For the
    // border, abierto takes precedence: an open card gets brillo even if its style is not
    // permitted.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(formaPanel)
            .background(if (estilo.permitido) colores.superficie else colores.fondo)
            .border(
                1.dp,
                if (abierto) colores.brillo
                else if (estilo.permitido) colores.ornamento else colores.separador,
                formaPanel,
            )
            .clickable(enabled = habilitado && estilo.permitido, onClick = alAbrir)
            .padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the name and description whatever width the right-hand column
            // leaves, so long texts wrap instead of pushing the count off the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    Idioma.t(estilo.nombre),
                    color = if (estilo.permitido) colores.texto else colores.textoInactivo,
                    style = tipos.subtitulo,
                )
                Text(
                    Idioma.t(estilo.descripcion),
                    color = colores.textoSecundario,
                    style = tipos.cuerpoPequeno,
                )
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                if (estilo.permitido) {
                    // The count is the size of estilo.armas only, so for two-weapon styles it
                    // ignores armasManoNoHabil.
                    Text(estilo.armas.size.toString(), color = colores.brillo, style = tipos.cifra)
                    Text(Idioma.t("armas"), color = colores.textoSecundario, style = tipos.etiqueta)
                }
                // Lo que suma el estilo: defensa con escudo, ataque con segunda arma.
                when {
                    // llevaEscudo is tested first, so a style with both flags shows only the
                    // defence bonus. A style with neither flag shows no label at all. The label
                    // also appears on styles that are not permitted, in the inactive colour.
                    estilo.llevaEscudo -> Idioma.t("+1 defensa")
                    estilo.pideSegundaArma -> Idioma.t("+1 ataque")
                    else -> null
                }?.let {
                    Text(
                        it,
                        color = if (estilo.permitido) colores.ornamento else colores.textoInactivo,
                        style = tipos.etiqueta,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }

        // The reason appears only for a style that is not permitted and only when motivo has
        // non-whitespace text. A blank motivo leaves no gap, because the spacer is skipped as
        // well.
        if (!estilo.permitido && estilo.motivo.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(Idioma.t(estilo.motivo), color = colores.acento, style = tipos.cuerpoPequeno)
        }

        // The body depends only on the abierto argument, so toggling the card is up to whoever
        // handles alAbrir.
        if (abierto) {
            Spacer(Modifier.height(10.dp))

            // armaManoHabil, ambidiestro and the three hand callbacks reach the screen only on
            // this branch. Single-weapon styles ignore them.
            if (estilo.pideSegundaArma) {
                DosArmas(
                    estilo = estilo,
                    manoHabil = armaManoHabil,
                    ambidiestro = ambidiestro,
                    habilitado = habilitado,
                    alElegirManoHabil = alElegirManoHabil,
                    alRehacer = alRehacerManoHabil,
                    alElegirManoNoHabil = alElegirManoNoHabil,
                )
            } else {
                Text(
                    Idioma.t("Elige el arma:"),
                    color = colores.textoSecundario,
                    style = tipos.etiqueta,
                )
                estilo.armas.forEach { arma ->
                    Spacer(Modifier.height(6.dp))
                    // Each row's lambda captures its own arma, so alElegirArma receives the weapon
                    // from the row that was tapped.
                    FilaArma(arma, habilitado, { alElegirArma(arma) })
                }
            }
        }
    }
}

/**
 * Elección en dos pasos: primero el arma de la mano hábil y después la de la mano no hábil, con
 * un aviso de la FUERZA que pide esta última.
 */
@Composable
private fun DosArmas(
    estilo: OpcionEstilo,
    manoHabil: Arma?,
    ambidiestro: Boolean,
    habilitado: Boolean,
    alElegirManoHabil: (Arma) -> Unit,
    alRehacer: () -> Unit,
    alElegirManoNoHabil: (Arma) -> Unit,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos

    // Whether armaManoHabil is null is the only thing that decides the step. To go back to step 1,
    // the caller has to clear its stored weapon when alRehacer fires.
    if (manoHabil == null) {
        // Paso 1: aún no hay arma en la mano hábil.
        Text(
            "${Idioma.t("Paso 1 de 2")} · ${Idioma.t("elige el arma de la mano hábil:")}",
            color = colores.textoSecundario,
            style = tipos.etiqueta,
        )
        estilo.armas.forEach { arma ->
            Spacer(Modifier.height(6.dp))
            // Step 1 offers estilo.armas, the same list a single-weapon style shows. Step 2 uses
            // the separate armasManoNoHabil list.
            FilaArma(arma, habilitado, { alElegirManoHabil(arma) })
        }
        // Returning early keeps the step 2 content from being drawn while no main-hand weapon is
        // chosen. It is also what lets manoHabil be used as non-null below.
        return
    }

    // La mano hábil ya está: se enseña cuál y se deja rehacerla.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(formaPanel)
            .background(colores.superficieAlta)
            .border(1.dp, colores.ornamento, formaPanel)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(Idioma.t("Mano hábil"), color = colores.textoSecundario, style = tipos.etiqueta)
            Text(Idioma.t(manoHabil.nombre), color = colores.texto, style = tipos.cuerpo)
        }
        Text(
            Idioma.t("Cambiar"),
            modifier = Modifier
                .clickable(enabled = habilitado, onClick = alRehacer)
                .padding(6.dp),
            color = colores.brillo,
            style = tipos.etiqueta,
        )
    }

    Spacer(Modifier.height(10.dp))
    Text(
        "${Idioma.t("Paso 2 de 2")} · ${Idioma.t("elige el arma de la mano no hábil:")}",
        color = colores.textoSecundario,
        style = tipos.etiqueta,
    )
    // ambidiestro only changes this note. The rows below always come from estilo.armasManoNoHabil,
    // whatever the flag is.
    Text(
        if (ambidiestro) Idioma.t("Con «Ambidiestro» la mano no hábil no pide el doble de FUERZA.")
        else Idioma.t("La mano no hábil pide el doble de FUERZA, y por eso hay menos."),
        color = colores.textoSecundario,
        style = tipos.etiqueta,
    )
    estilo.armasManoNoHabil.forEach { arma ->
        Spacer(Modifier.height(6.dp))
        FilaArma(arma, habilitado, { alElegirManoNoHabil(arma) })
    }
}

/** Una línea con el arma, su detalle y su daño. */
@Composable
private fun FilaArma(
    arma: Arma,
    habilitado: Boolean,
    onClick: () -> Unit,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(formaPanel)
            .background(colores.superficieAlta)
            .clickable(enabled = habilitado, onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(Idioma.t(arma.nombre), color = colores.texto, style = tipos.cuerpo)
            Text(detalleDeArma(arma), color = colores.textoSecundario, style = tipos.cuerpoPequeno)
        }
        // dano is shown exactly as the Arma holds it, without going through Idioma.t, unlike the
        // name.
        Text(arma.dano, color = colores.brillo, style = tipos.cifra)
    }
}

/** El detalle que separa un arma de otra. */
@Composable
private fun detalleDeArma(arma: Arma): String = buildList {
    // Strength and critico are always present, and the three optional parts follow in a fixed
    // order. For example, fuerza 12, alcance 20 and both flags false give three parts joined by "
    // · ", ending with "20 m".
    add("${Idioma.t("FU")} ${arma.fuerza}")
    add(Idioma.t(arma.critico))
    // A range of zero or less adds nothing, so weapons without a positive alcance show no
    // distance.
    if (arma.alcance > 0) add("${arma.alcance} m")
    if (arma.ataqueTecnico) add(Idioma.t("ataque técnico"))
    if (arma.deLaCasa) add(Idioma.t("de la casa"))
}.joinToString(" · ")

@Preview(showBackground = true, name = "Tarjeta abierta")
@Composable
private fun VistaPreviaEstiloAbierto() {
    TemaSelteNo {
        // first throws if the sample data has no permitted single-weapon style, which would break
        // this preview.
        val estilo = opcionesDeMuestra.estilos.first { it.permitido && !it.pideSegundaArma }
        TarjetaEstilo(
            estilo = estilo, abierto = true, armaManoHabil = null, ambidiestro = false,
            habilitado = true, alAbrir = {}, alElegirArma = {},
            alElegirManoHabil = {}, alRehacerManoHabil = {}, alElegirManoNoHabil = {},
        )
    }
}

@Preview(showBackground = true, name = "Dos armas, paso 1 y 2")
@Composable
private fun VistaPreviaDosArmas() {
    // The same two-weapon style is drawn twice: with a null main hand it shows step 1, and with a
    // weapon set it shows step 2.
    val estilo = opcionesDeMuestra.estilos.first { it.pideSegundaArma }
    TemaSelteNo {
        Column(Modifier.padding(16.dp)) {
            TarjetaEstilo(
                estilo = estilo, abierto = true, armaManoHabil = null, ambidiestro = false,
                habilitado = true, alAbrir = {}, alElegirArma = {},
                alElegirManoHabil = {}, alRehacerManoHabil = {}, alElegirManoNoHabil = {},
            )
            Spacer(Modifier.height(12.dp))
            TarjetaEstilo(
                estilo = estilo, abierto = true, armaManoHabil = armasDeMuestra[3],
                ambidiestro = false, habilitado = true, alAbrir = {}, alElegirArma = {},
                alElegirManoHabil = {}, alRehacerManoHabil = {}, alElegirManoNoHabil = {},
            )
        }
    }
}
