/*
 * Draws one row of a lazy character list. It passes the character at index to FilaPersonaje,
 * disabled while trabajando holds true, with two callbacks: one sends the character's id to
 * alAbrirFicha, the other stores the character in borrando.
 */
package com.selteno.taberna.ui.personaje

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.selteno.taberna.nucleo.red.ResumenPersonaje

class PantallaCargarPersonajeItemContent(val items: List<ResumenPersonaje>, val alAbrirFicha: (String) -> Unit, val trabajando: MutableState<Boolean>, val borrando: MutableState<ResumenPersonaje?>) :
    @Composable (LazyItemScope, Int) -> Unit
{
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val personaje = this.items.get(index)
        // Reading trabajando.value during composition makes the row recompose when the flag
        // changes.
        val habilitado = !this.trabajando.value
        FilaPersonaje(
            personaje,
            habilitado,
            remember(this.alAbrirFicha, personaje) {
                {
                    // Because of remember, this lambda is rebuilt only when alAbrirFicha or the
                    // character changes.
                    this@PantallaCargarPersonajeItemContent.alAbrirFicha.invoke(personaje.id)
                }
            },
            remember(personaje) {
                {
                    // Marks this character as the one pending delete confirmation
                    this@PantallaCargarPersonajeItemContent.borrando.value = personaje
                }
            }
        )
    }
}
