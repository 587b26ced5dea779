package com.selteno.taberna.ui.tema.componentes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.selteno.taberna.ui.tema.SelteNo
import com.selteno.taberna.ui.tema.TemaSelteNo

/**
 * Muestrario visual de los componentes: sirve para verlos
 * todos de un vistazo en la vista previa sin tener que navegar.
 */
@Composable
fun Muestrario() {
    // Colours and text styles are read from the theme, so the showcase follows any palette change.
    val c = SelteNo.colores
    val tipo = SelteNo.tipos
    FondoSelteNo {
        // The page scrolls because the stacked components exceed a preview screen's height;
        // vertical padding of 60 dp keeps the first title and the language selector off the edges.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 60.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            TituloForja("Mundo Rol")
            TituloForja("La fragua", estilo = tipo.titulo)

            ContenedorFicha(titulo = "Nadia la Errante") {
                Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    // 18 of 24 fills three quarters of the bar; the magic bar at 7 of 20 fills 35
                    // percent, so both fill levels show.
                    BarraRecurso(
                        actual = 18, maximo = 24,
                        color = c.puntosDeVida, colorPista = c.pistaPuntosDeVida,
                        etiqueta = "Puntos de Vida",
                    )
                    BarraRecurso(
                        actual = 7, maximo = 20,
                        color = c.puntosDeMagia, colorPista = c.pistaPuntosDeMagia,
                        etiqueta = "Puntos de Magia",
                    )
                    Text("Humana / Senda del Acero / Mercenaria — Nivel 3", color = c.textoSecundario, style = tipo.cuerpo)
                }
            }

            BotonSelteNo("Entrar", onClick = {})
            // Passing habilitado as false shows the inactive style next to the active button above
            // it.
            BotonSelteNo("Deshabilitado", onClick = {}, habilitado = false)

            SelectorIdioma()
        }
    }
}

/**
 * Preview only: shows Muestrario over the theme background colour so it can be checked without
 * running the app.
 */
@Preview
@Composable
private fun VistaPreviaComponentes() =
    TemaSelteNo {
        // The theme background is painted behind so light components stay visible in the preview.
        Box(Modifier.fillMaxSize().background(SelteNo.colores.fondo)) {
            Muestrario()
        }
    }
