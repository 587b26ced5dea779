/*
 * Two composable steps of character creation. Each one shows either an offer to roll or the result
 * of that roll, read from the Borrador. Each step branches only on a flag the caller passes in
 * (yaTirados or yaTirado), and neither keeps any state of its own. So the caller must roll, store
 * the results in borrador, and only then set the flag; otherwise the result view shows stale or
 * blank values. The habilitado flag is passed to every button, so the caller can disable the whole
 * step at once.
 */
package com.selteno.taberna.ui.personaje

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.selteno.taberna.nucleo.Idioma.t
import com.selteno.taberna.nucleo.red.Borrador
import com.selteno.taberna.ui.tema.SelteNo
import com.selteno.taberna.ui.tema.componentes.BotonSelteNo
import com.selteno.taberna.ui.tema.componentes.ContenedorFicha

/** Tiradas opcionales de rasgo especial y de juventud. No modifican la ficha:
 *  se muestran los textos, pero los efectos se resuelven con el máster. */
@Composable
fun PasoRasgos(
    borrador: Borrador,
    yaTirados: Boolean,
    alTirar: () -> Unit,
    alSaltar: () -> Unit,
    habilitado: Boolean,
    modifier: Modifier = Modifier,
) {
    // The theme colours and type styles are read once and shared by every Text in both branches.
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos

    Column(modifier.fillMaxWidth()) {
        // Before rolling, the step only offers the choice and reads nothing from borrador. Tapping
        // "Tirar" does not flip to the result view by itself; the caller must set yaTirados.
        if (!yaTirados) {
            Text(
                t("¿Quieres hacer las tiradas de rasgo especial y de juventud antes de seguir? Son opcionales."),
                color = colores.texto, style = tipos.cuerpo, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(18.dp))
            BotonSelteNo(t("Tirar"), onClick = alTirar, habilitado = habilitado)
            Spacer(Modifier.height(10.dp))
            // Declining and the later "Continuar" both call alSaltar, so the caller moves on the
            // same way whether or not the rolls were made.
            BotonSelteNo(
                t("No, prefiero que no"), onClick = alSaltar, habilitado = habilitado,
            )
        } else {
            // Blank results are left out entirely. If both fields are blank, only the note and the
            // Continuar button appear.
            if (borrador.rasgoEspecial.isNotBlank()) {
                ContenedorFicha(Modifier, t("Rasgo especial")) {
                    Text(borrador.rasgoEspecial, color = colores.texto, style = tipos.cuerpo)
                }
                Spacer(Modifier.height(12.dp))
            }
            if (borrador.eventoJuventud.isNotBlank()) {
                ContenedorFicha(Modifier, t("Evento de juventud")) {
                    Text(borrador.eventoJuventud, color = colores.texto, style = tipos.cuerpo)
                }
                Spacer(Modifier.height(12.dp))
            }
            Text(
                t("Estos rasgos NO modifican tu ficha: quedan apuntados en tu historia. Consúltalos con el máster."),
                color = colores.ornamento, style = tipos.cuerpoPequeno, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(16.dp))
            // This reuses alSaltar; this step has no separate continue callback.
            BotonSelteNo(t("Continuar"), onClick = alSaltar, habilitado = habilitado)
        }
    }
}

/** El aspecto: el único atributo que no se elige, se tira aquí. */
@Composable
fun PasoAspecto(
    borrador: Borrador,
    yaTirado: Boolean,
    alTirar: () -> Unit,
    alContinuar: () -> Unit,
    habilitado: Boolean,
    modifier: Modifier = Modifier,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos

    Column(modifier.fillMaxWidth()) {
        // Unlike PasoRasgos, this step has no skip option: the only way forward is to roll, then
        // continue.
        if (!yaTirado) {
            Text(
                t("El aspecto es el único atributo que no se elige: se tira. Diez monedas, y cada cara suma 1."),
                color = colores.texto, style = tipos.cuerpo, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(8.dp))
            Text(
                t("Solo se tira una vez."),
                color = colores.ornamento, style = tipos.cuerpoPequeno, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(20.dp))
            BotonSelteNo(t("Tirar aspecto"), onClick = alTirar, habilitado = habilitado)
        } else {
            // The aspect is an Int-like value shown as plain text in the large display style.
            // Nothing here checks its range.
            Text(
                borrador.aspecto.toString(),
                color = colores.brillo, style = tipos.display, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(8.dp))
            Text(
                t("Tu aspecto"),
                color = colores.textoSecundario, style = tipos.cuerpo, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
            // This is an exact string match, so a differently spelled or translated race name will
            // not show the note. The text only informs the player; any reroll for values above 6
            // must happen in the code behind alTirar, not here.
            if (borrador.raza == "Semiorco") {
                Spacer(Modifier.height(6.dp))
                Text(
                    t("Los semiorcos no pasan de 6: si sale más, se repite la tirada."),
                    color = colores.textoSecundario, style = tipos.cuerpoPequeno,
                    textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth(),
                )
            }
            Spacer(Modifier.height(20.dp))
            // alContinuar is reachable only after the roll, which keeps a player from leaving the
            // step without an aspect.
            BotonSelteNo(t("Continuar"), onClick = alContinuar, habilitado = habilitado)
        }
    }
}
