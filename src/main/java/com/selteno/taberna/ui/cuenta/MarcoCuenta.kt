package com.selteno.taberna.ui.cuenta

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.selteno.taberna.R
import com.selteno.taberna.nucleo.Idioma
import com.selteno.taberna.ui.tema.ColoresSelteNo
import com.selteno.taberna.ui.tema.SelteNo
import com.selteno.taberna.ui.tema.componentes.FondoSelteNo
import com.selteno.taberna.ui.tema.componentes.SelectorIdioma

/** Relación de aspecto (ancho / alto) del logotipo limpio. */
private const val ASPECTO_LOGO = 1.6111112f

/** Ancho máximo del formulario. */
private val AnchoMaximoFormulario = 420.dp

/** Hueco reservado al pie para la etiqueta de versión, para que no tape a los botones. */
private val HuecoVersion = 40.dp

/**
 * Marco compartido de las pantallas de cuenta.
 *
 * Pinta el fondo con el [logotipo][R.drawable.logo_limpio] centrado arriba y apila
 * debajo el [contenido]. El logotipo escala con el espacio disponible; si el
 * contenido no cabe en el alto disponible, se desplaza. La versión va anclada al
 * pie y se oculta mientras el teclado virtual está abierto.
 */
@Composable
fun MarcoCuenta(
    modifier: Modifier = Modifier,
    contenido: @Composable ColumnScope.() -> Unit,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos

    FondoSelteNo(
        modifier = modifier,
        opacidadVelo = 0.55f,
    ) {
        // This sits inside safeDrawingPadding, so maxWidth and maxHeight exclude the system bars
        // and cutouts. The logo size and the minimum content height are computed from that reduced
        // area.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding(),
        ) {
            // In portrait, for example at 360×640 dp, the logo width is min(360·0.55 = 198,
            // 640·0.22·1.611 ≈ 227), so 198 dp. In landscape at 800×360 dp it is min(800·0.38 =
            // 304, 360·0.30·1.611 ≈ 174), so 174 dp. Multiplying by the aspect ratio turns the
            // height fraction into a width.
            val apaisado = maxWidth > maxHeight

            // Ancho del logo: el menor entre una fracción del ancho y el que da una fracción del alto.
            val anchoLogo = minOf(maxWidth * if (apaisado) 0.38f else 0.55f, maxHeight * (if (apaisado) 0.30f else 0.22f) * ASPECTO_LOGO)

            // El contenido ocupa al menos el alto disponible: centrado cuando entra,
            // con scroll cuando no.
            val desplazamiento = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .heightIn(min = maxHeight)
                .padding(start = 24.dp, top = 44.dp, end = 24.dp, bottom = HuecoVersion + 16.dp)

            // The order in the modifier matters. heightIn comes after verticalScroll, so the
            // column is at least one screen tall and Arrangement.Center can centre short content.
            // Taller content still scrolls. Putting heightIn before the scroll would cap the
            // content height instead.
            Column(
                modifier = desplazamiento,
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    painter = painterResource(R.drawable.logo_limpio),
                    contentDescription = Idioma.t("Logotipo de MUNDO ROL"),
                    modifier = Modifier.width(anchoLogo),
                    contentScale = ContentScale.Fit,
                )

                // widthIn comes before fillMaxWidth, so the form fills narrow screens but stops at
                // 420 dp on wide ones.
                Column(
                    modifier = Modifier
                        .widthIn(max = AnchoMaximoFormulario)
                        .fillMaxWidth()
                        .padding(top = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    content = contenido,
                )
            }

            // Selector de idioma anclado arriba a la derecha.
            SelectorIdioma(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp),
            )

            // Versión anclada al pie, solo con el teclado cerrado.
            if (!tecladoAbierto()) {
                // The bottom padding of the scrolling column reserves HuecoVersion for this label.
                // Hiding the label while the keyboard is open keeps it from floating above the
                // keyboard over the fields.
                Text(
                    text = Idioma.t("Versión") + " 1.0",
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 10.dp),
                    color = colores.textoSecundario.copy(alpha = 0.6f),
                    style = tipos.cuerpoPequeno,
                )
            }
        }
    }
}

/** `true` mientras el teclado virtual ocupa parte de la pantalla. */
@Composable
private fun tecladoAbierto(): Boolean = WindowInsets.ime.getBottom(LocalDensity.current) > 0

/**
 * Bloque de mensajes de estado (error o aviso informativo), con una altura
 * mínima fija. El error tiene prioridad sobre el aviso.
 *
 * - Error → texto en [ColoresSelteNo.acento].
 * - Aviso → texto en [ColoresSelteNo.ornamento].
 */
@Composable
fun MensajeDeEstado(error: String?, aviso: String?, modifier: Modifier = Modifier) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    // When both messages are present, only the error is shown.
    val texto = error ?: aviso
    // The fixed minimum height keeps the block the same size with or without a message. This stops
    // the controls below from shifting when a message appears or clears.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 40.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (texto != null) {
            Text(
                text = texto,
                color = if (error != null) colores.acento else colores.ornamento,
                textAlign = TextAlign.Center,
                style = tipos.cuerpoPequeno,
            )
        }
    }
}
