package com.selteno.taberna.ui.personaje

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.selteno.taberna.nucleo.Idioma
import com.selteno.taberna.ui.tema.SelteNo
import com.selteno.taberna.ui.tema.formaBarra
import com.selteno.taberna.ui.tema.formaPanel
import com.selteno.taberna.ui.tema.componentes.EnlaceSelteNo
import com.selteno.taberna.ui.tema.componentes.FondoSelteNo
import com.selteno.taberna.ui.tema.componentes.TituloForja

// El marco común de las pantallas de creación: el recorrido de pasos y el título arriba, el panel
// con los controles del paso en el centro y la navegación —Volver y Salir— en el pie, bajo el
// mensaje de aviso o de error. La insignia opcional se ancla en la esquina superior derecha.
// `trabajando` atenúa el panel.
val AnchoMaximoCreacion = 460.dp

@Composable
fun MarcoCreacion(
    titulo: String,
    paso: Int,
    total: Int,
    alVolver: () -> Unit,
    alSalir: () -> Unit,
    puedeVolver: Boolean,
    modifier: Modifier = Modifier,
    subtitulo: String? = null,
    aviso: String? = null,
    esError: Boolean = false,
    trabajando: Boolean = false,
    insignia: @Composable (() -> Unit)? = null,
    contenido: @Composable ColumnScope.() -> Unit,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos

    // Velo del fondo al 62 %.
    FondoSelteNo(modifier = modifier, opacidadVelo = 0.62f) {
        Box(
            Modifier
                .fillMaxSize()
                .safeDrawingPadding(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The column fills the whole box and scrolls, so long step content stays reachable on
            // short screens; the extra 40 dp of top padding only applies with an insignia, keeping
            // the title clear of the badge drawn over the top-right corner.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 24.dp)
                    .padding(top = if (insignia != null) 40.dp else 0.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Los pasos recorridos arriba.
                PasosRecorridos(paso = paso, total = total)
                Spacer(Modifier.height(12.dp))

                TituloForja(texto = titulo, estilo = tipos.titulo)

                // The subtitle and its 6 dp spacer are both skipped when absent, so the gap below
                // the title is exactly the 18 dp spacer that follows.
                if (subtitulo != null) {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        text = subtitulo,
                        style = tipos.cuerpoPequeno,
                        color = colores.textoSecundario,
                        textAlign = TextAlign.Center,
                    )
                }

                Spacer(Modifier.height(18.dp))

                // El panel con los controles del paso; se atenúa mientras trabaja.
                Column(
                    modifier = Modifier
                        .widthIn(max = AnchoMaximoCreacion)
                        .fillMaxWidth()
                        .alpha(if (trabajando) 0.45f else 1f),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    content = contenido,
                )

                // Un hueco de altura mínima fija para el aviso, haya mensaje o no.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 40.dp)
                        .padding(top = 8.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The surrounding Box keeps at least 40 dp whether or not there is a message,
                    // so showing or clearing an aviso does not shift the navigation row below it.
                    if (aviso != null) {
                        Text(
                            text = aviso,
                            style = tipos.cuerpoPequeno,
                            color = if (esError) colores.acento else colores.ornamento,
                            textAlign = TextAlign.Center,
                        )
                    }
                }

                // La navegación en el pie: Volver y Salir, separados con holgura.
                Row(
                    modifier = Modifier.widthIn(max = AnchoMaximoCreacion),
                    horizontalArrangement = Arrangement.spacedBy(24.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Only Volver depends on `puedeVolver`; Salir is always enabled, even while
                    // `trabajando` is true.
                    EnlaceSelteNo(texto = Idioma.t("Volver"), onClick = alVolver, habilitado = puedeVolver)
                    EnlaceSelteNo(texto = Idioma.t("Salir"), onClick = alSalir)
                }
            }

            // La insignia, anclada en la esquina superior derecha.
            if (insignia != null) {
                // Drawn after the scrolling column inside the same Box, so it sits on top and
                // stays fixed while the content scrolls beneath it.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 12.dp, end = 16.dp),
                ) {
                    insignia()
                }
            }
        }
    }
}

// Una cifra grande sobre su etiqueta chica. `destacada` resalta el borde y la cifra con el color
// de brillo.
@Composable
fun InsigniaCreacion(valor: String, etiqueta: String, destacada: Boolean) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos

    Column(
        modifier = Modifier
            .clip(formaPanel)
            .background(colores.superficie)
            .border(1.dp, if (destacada) colores.brillo else colores.separador, formaPanel)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The cifra and the border share one condition, so a destacada insignia changes both
        // colours together while the etiqueta keeps the secondary colour.
        Text(
            text = valor,
            style = tipos.cifra,
            color = if (destacada) colores.brillo else colores.textoSecundario,
        )
        Text(
            text = etiqueta,
            style = tipos.etiqueta,
            color = colores.textoSecundario,
        )
    }
}

// Una cinta por paso, rellena con el color de ornamento hasta el actual, y debajo el número del paso.
@Composable
private fun PasosRecorridos(paso: Int, total: Int) {
    val colores = SelteNo.colores
    Row(
        modifier = Modifier.widthIn(max = AnchoMaximoCreacion),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Cintas with index up to and including `paso` are filled, so `paso` is zero-based: paso 0
        // of total 4 fills one cinta and the label reads "Paso 1/4". A `total` of zero or less
        // draws no cintas, though the label still shows.
        repeat(total) { indice ->
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(4.dp)
                    .background(
                        color = if (indice <= paso) colores.ornamento else colores.separador,
                        shape = formaBarra,
                    ),
            )
        }
    }
    Spacer(Modifier.height(6.dp))
    // El paso actual se muestra contado desde uno.
    Text(
        text = "${Idioma.t("Paso")} ${paso + 1}/$total",
        style = SelteNo.tipos.etiqueta,
        color = colores.textoSecundario,
    )
}
