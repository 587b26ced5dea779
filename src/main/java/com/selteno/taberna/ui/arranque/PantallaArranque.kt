/*
 * Builds the app's start screen in Compose. PantallaArranque wraps everything in the themed
 * background and measures the safe drawing area with BoxWithConstraints. From that area's shape it
 * picks either a side-by-side layout or a stacked one. Both layouts share one computed logo width
 * and one pair of animated values, which are fed into Logotipo, while Botonera passes the enter
 * callback only to its first button. The language selector and the version label are laid over the
 * same box, with the label sitting in the bottom gap that HuecoVersion reserves.
 */
package com.selteno.taberna.ui.arranque

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.selteno.taberna.R
import com.selteno.taberna.nucleo.Idioma
import com.selteno.taberna.ui.tema.SelteNo
import com.selteno.taberna.ui.tema.TemaSelteNo
import com.selteno.taberna.ui.tema.componentes.BotonSelteNo
import com.selteno.taberna.ui.tema.componentes.FondoSelteNo
import com.selteno.taberna.ui.tema.componentes.SelectorIdioma

/**
 * Pantalla de arranque de la aplicación.
 *
 * Muestra el logotipo animado y la botonera del menú principal sobre el fondo
 * decorativo, junto al selector de idioma y el número de versión.
 *
 * @param alPulsarEntrar se invoca al pulsar el botón «Entrar».
 */
@Composable
fun PantallaArranque(
    alPulsarEntrar: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos

    // Animación de entrada: el logo aparece con fundido y una ligera escala.
    var entrado by remember { mutableStateOf(false) }
    // Keyed on Unit, the effect runs once when the screen enters composition. Flipping entrado
    // after the first frame is what makes both animations below start from their initial values
    // instead of jumping straight to the end.
    LaunchedEffect(Unit) { entrado = true }
    // Fades from 0 to 1 over 700 ms with the default easing.
    val opacidad by animateFloatAsState(
        targetValue = if (entrado) 1f else 0f,
        animationSpec = tween(durationMillis = 700),
        label = "opacidad-logo"
    )
    // Grows from 92% to full size over the same 700 ms, so the fade and the scale finish together.
    val escala by animateFloatAsState(
        targetValue = if (entrado) 1f else 0.92f,
        animationSpec = tween(durationMillis = 700, easing = FastOutSlowInEasing),
        label = "escala-logo"
    )

    FondoSelteNo(modifier = modifier) {
        // maxWidth and maxHeight are measured after safeDrawingPadding, so system bars and cutouts
        // are already left out of the logo sizing.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding()
        ) {
            // El logo toma casi toda su altura/anchura disponible;
            // en horizontal se limita un poco más para dejar sitio a la botonera.
            val apaisado = maxWidth > maxHeight
            val anchoPorAncho = maxWidth * if (apaisado) 0.46f else 0.65f
            // Multiplying a share of the height by ASPECTO_LOGO gives the width at which the
            // logo's height equals that share.
            val anchoPorAlto = maxHeight * (if (apaisado) 0.45f else 0.30f) * ASPECTO_LOGO
            // The tighter limit wins. For a 400 by 800 dp area, the width limit is 260 dp and the
            // height limit is 800 × 0.30 × 1.611 ≈ 387 dp, so the logo is 260 dp wide. For 891 by
            // 411 dp, the limits are 410 dp and 411 × 0.45 × 1.611 ≈ 298 dp, so it is 298 dp.
            val anchoLogotipo = minOf(anchoPorAncho, anchoPorAlto)

            // Because the comparison is strict, a square area counts as portrait and gets the
            // stacked layout.
            if (apaisado) {
                // Horizontal: logotipo a la izquierda y botonera a la derecha, centrados.
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = 24.dp, top = 36.dp, end = 24.dp, bottom = HuecoVersion),
                    horizontalArrangement = Arrangement.spacedBy(24.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Equal weights split the width left after the 24 dp gap into two halves, and
                    // each part is centred in its own half.
                    Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        Logotipo(ancho = anchoLogotipo, opacidad = opacidad, escala = escala)
                    }
                    Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        Botonera(alPulsarEntrar = alPulsarEntrar)
                    }
                }
            } else {
                // Vertical: logotipo arriba y botonera debajo, con desplazamiento si hace falta.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .heightIn(min = maxHeight)
                        .padding(start = 24.dp, top = 40.dp, end = 24.dp, bottom = HuecoVersion + 24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // heightIn(min = maxHeight) on the scrolling column lets Arrangement.Center
                    // centre the content when it fits. Taller content makes the column grow and
                    // scroll instead of being clipped.
                    Logotipo(ancho = anchoLogotipo, opacidad = opacidad, escala = escala)
                    Spacer(Modifier.height(48.dp))
                    Botonera(alPulsarEntrar = alPulsarEntrar)
                }
            }

            // Selector de idioma en la esquina superior derecha:
            // permite cambiar de idioma desde la primera pantalla.
            SelectorIdioma(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp)
            )

            // Drawn last, over either layout, so it sits in the bottom gap HuecoVersion leaves
            // free. The version number is fixed text appended after the translated word.
            Text(
                text = "${Idioma.t("Versión")} 1.0",
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 10.dp),
                color = colores.textoSecundario.copy(alpha = 0.6f),
                style = tipos.cuerpoPequeno
            )
        }
    }
}

/** Logotipo con animación de entrada (fundido + ligera escala). */
@Composable
private fun Logotipo(ancho: Dp, opacidad: Float, escala: Float) {
    // The width is set and aspectRatio derives the height, so a 260 dp width gives about 161 dp of
    // height. alpha and scale change only the drawing, so the entry animation never shifts the
    // surrounding layout.
    Image(
        painter = painterResource(R.drawable.logo_limpio),
        contentDescription = Idioma.t("Logotipo de MUNDO ROL"),
        modifier = Modifier
            .width(ancho)
            .aspectRatio(ASPECTO_LOGO)
            .alpha(opacidad)
            .scale(escala),
        contentScale = ContentScale.Fit
    )
}

/** Botonera del menú principal, apilada y alineada al inicio. */
@Composable
private fun Botonera(
    alPulsarEntrar: () -> Unit,
    modifier: Modifier = Modifier
) {
    // widthIn caps the column at 420 dp before fillMaxWidth applies, so the buttons fill narrow
    // parents but stop at 420 dp on wide ones.
    Column(
        modifier = modifier
            .widthIn(max = AnchoMaximoBotonera)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // This is the only button wired to the caller's action.
        BotonSelteNo(
            texto = Idioma.t("Entrar"),
            onClick = alPulsarEntrar
        )
        BotonSelteNo(
            texto = Idioma.t("Mis personajes"),
            onClick = {}
        )
        BotonSelteNo(
            texto = Idioma.t("Opciones"),
            onClick = {}
        )
    }
}

/** Proporción del logotipo (ancho / alto). */
private const val ASPECTO_LOGO = 1.6111112f

/** Ancho máximo de la botonera del menú principal. */
private val AnchoMaximoBotonera = 420.dp

/** Espacio reservado para el número de versión al fondo. */
private val HuecoVersion = 40.dp

/**
 * Each preview wraps the screen in TemaSelteNo and passes an empty enter action.
 */
@Preview(name = "Vertical", showBackground = true, showSystemUi = true, device = Devices.PIXEL)
@Composable
private fun VistaPreviaArranqueVertical() {
    TemaSelteNo { PantallaArranque(alPulsarEntrar = {}) }
}

/**
 * Forcing 891 by 411 dp makes the area wider than tall, so this preview shows the Row branch.
 */
@Preview(name = "Horizontal", showBackground = true, showSystemUi = true, device = Devices.PIXEL, widthDp = 891, heightDp = 411)
@Composable
private fun VistaPreviaArranqueHorizontal() {
    TemaSelteNo { PantallaArranque(alPulsarEntrar = {}) }
}

/**
 * The tablet preview checks how the 420 dp button cap and the logo limits behave on a large
 * screen.
 */
@Preview(name = "Tablet", showBackground = true, showSystemUi = true, device = Devices.TABLET)
@Composable
private fun VistaPreviaArranqueTablet() {
    TemaSelteNo { PantallaArranque(alPulsarEntrar = {}) }
}
