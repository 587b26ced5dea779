/*
 * Draws the Personajes secondary menu over a background veiled at 0.55 opacity: a centered title
 * and subtitle, a width-capped stack of three buttons, a fixed-height notice slot and a back link.
 * Navigation is handed to the caller: creating, loading and going back only invoke the supplied
 * callbacks. The system back gesture and the "Volver" link share the same alVolver. The only local
 * state is the notice text, which the random-character button fills in and which rememberSaveable
 * keeps across recreation.
 */
package com.selteno.taberna.ui.menu

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.selteno.taberna.nucleo.Idioma
import com.selteno.taberna.ui.tema.SelteNo
import com.selteno.taberna.ui.tema.TemaSelteNo
import com.selteno.taberna.ui.tema.componentes.BotonSelteNo
import com.selteno.taberna.ui.tema.componentes.EnlaceSelteNo
import com.selteno.taberna.ui.tema.componentes.FondoSelteNo
import com.selteno.taberna.ui.tema.componentes.TituloForja

/**
 * Upper bound for the button column. Because fillMaxWidth comes after widthIn, the buttons fill
 * the available width up to this cap. In a 1280dp landscape they stop at 420dp; on a 360dp screen
 * they get 312dp after the 24dp side padding.
 */
private val AnchoMaximoBotonera = 420.dp

/** Menú secundario de Personajes. */
@Composable
fun PantallaMenuPersonajes(
    alVolver: () -> Unit,
    alCrearPersonaje: () -> Unit,
    alCargarPersonaje: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    // Null means the notice slot stays empty. Nothing on this screen sets it back to null, so once
    // shown the notice remains, even after rotation.
    var aviso by rememberSaveable { mutableStateOf<String?>(null) }
    // El botón atrás del sistema equivale a "Volver".
    BackHandler(onBack = alVolver)

    FondoSelteNo(
        modifier = modifier,
        opacidadVelo = 0.55f
    ) {
        // Supplies maxHeight, the height left inside the safe drawing insets, which the column
        // below uses as its minimum height.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding()
        ) {
            // heightIn is applied after verticalScroll, so the column is at least one viewport
            // tall. That lets Arrangement.Center center the content vertically when it fits. When
            // it is taller, as can happen at 720dp height, the column grows and scrolls instead.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .heightIn(min = maxHeight)
                    .padding(horizontal = 24.dp, vertical = 32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                TituloForja(
                    texto = Idioma.t("Personajes"),
                    estilo = tipos.titulo
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    text = Idioma.t("Tu compañía de aventureros"),
                    color = colores.textoSecundario,
                    style = tipos.cuerpoPequeno,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(24.dp))

                Column(
                    modifier = Modifier
                        .widthIn(max = AnchoMaximoBotonera)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    BotonSelteNo(Idioma.t("Crear personaje"), onClick = alCrearPersonaje)
                    // Unlike its neighbours, this button does not navigate. It only puts the
                    // translated notice into aviso, which recomposes the slot below.
                    BotonSelteNo(
                        texto = Idioma.t("Personaje aleatorio"),
                        onClick = { aviso = Idioma.t("Disponible próximamente.") }
                    )
                    BotonSelteNo(Idioma.t("Cargar personaje"), onClick = alCargarPersonaje)
                }

                // Espacio reservado para mantener estable el layout con o sin aviso.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(34.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // aviso is a delegated property, so the null check does not smart-cast it.
                    // That is why orEmpty is used on the next line to get a non-null String.
                    if (aviso != null) {
                        Text(
                            text = aviso.orEmpty(),
                            color = colores.ornamento,
                            style = tipos.cuerpoPequeno,
                            textAlign = TextAlign.Center
                        )
                    }
                }

                // Calls the same callback as the BackHandler above, so the link and the system
                // back button behave identically.
                EnlaceSelteNo(Idioma.t("Volver"), alVolver)
            }
        }
    }
}

/**
 * Portrait preview with no-op callbacks, wrapped in TemaSelteNo so that SelteNo.colores and
 * SelteNo.tipos resolve.
 */
@Preview(widthDp = 720, heightDp = 1280, showBackground = true, name = "Personajes vertical")
@Composable
private fun VistaPreviaPersonajesVertical() {
    TemaSelteNo {
        PantallaMenuPersonajes(
            alVolver = {},
            alCrearPersonaje = {},
            alCargarPersonaje = {}
        )
    }
}

/**
 * Landscape counterpart, useful for checking the 420dp cap and the scroll behaviour when the
 * height is short.
 */
@Preview(widthDp = 1280, heightDp = 720, showBackground = true, name = "Personajes horizontal")
@Composable
private fun VistaPreviaPersonajesHorizontal() {
    TemaSelteNo {
        PantallaMenuPersonajes(
            alVolver = {},
            alCrearPersonaje = {},
            alCargarPersonaje = {}
        )
    }
}
