/*
 * Draws the main menu over the tavern background: the logo, a greeting with the session user's
 * name, a width-capped column of buttons, a fixed-height notice area, and corner controls for
 * language and sound above a version line. Navigation is left to the three callbacks. The only
 * work done here is logout, which runs Sesion.cerrar in the composition's coroutine scope and then
 * calls alCerrarSesion. While that runs, the cerrando flag disables every button and ignores
 * repeated logout taps.
 */
package com.selteno.taberna.ui.menu

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.selteno.taberna.R
import com.selteno.taberna.nucleo.Ajustes
import com.selteno.taberna.nucleo.Idioma
import com.selteno.taberna.nucleo.Sesion
import com.selteno.taberna.ui.tema.SelteNo
import com.selteno.taberna.ui.tema.TemaSelteNo
import com.selteno.taberna.ui.tema.componentes.BotonSelteNo
import com.selteno.taberna.ui.tema.componentes.FondoSelteNo
import com.selteno.taberna.ui.tema.componentes.SelectorIdioma

import kotlinx.coroutines.launch

/** Menú principal. */
@Composable
fun PantallaMenuPrincipal(
    alPersonajes: () -> Unit,
    /** Se llama tras cerrar la sesión en el servidor. */
    alCerrarSesion: () -> Unit,
    /** Panel de superusuario (botón visible solo para el superusuario). */
    alSuperuser: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    val alcance = rememberCoroutineScope()
    // rememberSaveable keeps the message across configuration changes such as rotation, so a shown
    // notice survives turning the device. The logout flag is not kept: its call dies with the old
    // composition.
    var mensaje by rememberSaveable { mutableStateOf<String?>(null) }
    // Every button reads this through habilitado = !cerrando, so a pending logout freezes the
    // whole menu, not only its own button.
    var cerrando by remember { mutableStateOf(false) }
    // Saludo genérico cuando no hay usuario conectado.
    val nombre = Sesion.usuario?.nombre ?: Idioma.t("aventurero")

    // Writes the same notice on every tap, so repeated taps leave the text unchanged. Only a
    // logout clears it again.
    fun pendiente() {
        mensaje = Idioma.t("Disponible próximamente.")
    }

    // The early return drops a second tap that lands before recomposition has disabled the button.
    // Clearing mensaje hides any host notice while logging out.
    fun cerrarSesionServidor() {
        if (cerrando) return
        cerrando = true
        mensaje = null
        // The coroutine belongs to rememberCoroutineScope, so it is cancelled if this screen
        // leaves composition before Sesion.cerrar finishes. The flag is reset before
        // alCerrarSesion runs, so the buttons are enabled again if the caller keeps this screen on
        // display.
        alcance.launch {
            Sesion.cerrar()
            cerrando = false
            alCerrarSesion()
        }
    }

    // Fondo de la taberna con velo al 50 %.
    FondoSelteNo(modifier, opacidadVelo = 0.5f) {
        BoxWithConstraints(Modifier.fillMaxSize().safeDrawingPadding()) {
            // El ancho del logo depende de la orientación de la pantalla.
            val apaisado = maxWidth > maxHeight
            // The result is the smaller of a width share and a height share, where the height
            // share is turned into a width with ASPECTO_LOGO. With no insets, portrait 393x852
            // gives min(196.5, 153.36 × 1.6111112 ≈ 247.1), which is 196.5 dp. Landscape 852x393
            // gives min(289.7, 110.04 × 1.6111112 ≈ 177.3), which is about 177.3 dp, so on a short
            // screen the height limit wins.
            val anchoLogo =
                minOf(
                    maxWidth * if (apaisado) .34f else .5f,
                    (maxHeight * if (apaisado) .28f else .18f) * ASPECTO_LOGO,
                )

            // heightIn(min = maxHeight) inside verticalScroll makes the column at least one screen
            // tall, so Arrangement.Center centres short content while taller content still
            // scrolls. The bottom padding adds HuecoVersion so the last rows stay clear of the
            // version text drawn over the bottom edge.
            Column(
                Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .heightIn(min = maxHeight)
                    .padding(start = 24.dp, top = 52.dp, end = 24.dp, bottom = HuecoVersion + 16.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Logo
                Image(
                    painter = painterResource(R.drawable.logo_limpio),
                    contentDescription = Idioma.t("Logotipo de MUNDO ROL"),
                    modifier = Modifier.width(anchoLogo),
                    contentScale = ContentScale.Fit,
                )

                // This gap, and the 20 dp one below, are fixed and do not scale with anchoLogo. On
                // small screens they make up a larger share of the height.
                Spacer(Modifier.height(12.dp))

                // Línea de bienvenida
                Text(
                    text = Idioma.t("Bienvenido, ") + nombre,
                    style = tipos.subtitulo,
                    color = colores.texto,
                    textAlign = TextAlign.Center,
                )

                Spacer(Modifier.height(20.dp))

                // Botonera con ancho máximo.
                Column(
                    Modifier
                        .widthIn(max = AnchoMaximoBotonera)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // alPersonajes is passed straight through, so navigation is left entirely to
                    // the caller.
                    BotonSelteNo(
                        texto = Idioma.t("Personajes"),
                        onClick = alPersonajes,
                        habilitado = !cerrando,
                    )
                    // Opciones de host aún no disponibles: muestran un aviso.
                    BotonSelteNo(
                        texto = Idioma.t("Crear host"),
                        onClick = ::pendiente,
                        habilitado = !cerrando,
                    )
                    BotonSelteNo(
                        texto = Idioma.t("🏠 Host local (solo mi wifi)"),
                        onClick = ::pendiente,
                        habilitado = !cerrando,
                    )
                    // Solo visible para el superusuario.
                    if (Sesion.esSuperusuario) {
                        // Sesion.esSuperusuario is read during composition, so whether this button
                        // appears depends on the session state at that time.
                        BotonSelteNo(
                            texto = Idioma.t("👁 Superuser"),
                            onClick = alSuperuser,
                            habilitado = !cerrando,
                        )
                    }
                    // This is the only button with side effects inside this screen. See
                    // cerrarSesionServidor for the guard and ordering.
                    BotonSelteNo(
                        texto = Idioma.t("Cerrar sesión"),
                        onClick = ::cerrarSesionServidor,
                        habilitado = !cerrando,
                    )
                }

                // Área de mensaje (altura fija; no mueve la botonera).
                Column(
                    Modifier.fillMaxWidth().height(34.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // When mensaje is null, the Column keeps its 34 dp height but stays empty.
                    // That way, showing or clearing a notice does not shift the content above it.
                    mensaje?.let {
                        Text(
                            text = it,
                            style = tipos.cuerpoPequeno,
                            color = colores.ornamento,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }

            // Selector de idioma en la esquina superior izquierda.
            SelectorIdioma(Modifier.align(Alignment.TopStart).padding(8.dp))

            // Interruptor de sonido en la esquina superior derecha.
            InterruptorAudio(Modifier.align(Alignment.TopEnd).padding(8.dp))

            // Versión, tenue, al pie.
            Text(
                text = Idioma.t("Versión") + " 1.0",
                style = tipos.cuerpoPequeno,
                color = colores.textoSecundario.copy(alpha = .6f),
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 10.dp),
            )
        }
    }
}

/** Botón redondo que activa o silencia el sonido. */
@Composable
private fun InterruptorAudio(modifier: Modifier = Modifier) {
    // Ajustes.audio is read once per composition. Both the label and the glyph below come from
    // this single value, so they always agree.
    val colores = SelteNo.colores
    val audio = Ajustes.audio
    // The accessibility label names the action a click will perform, not the current state: with
    // sound on, it announces muting.
    val etiqueta = if (audio) {
        Idioma.t("Silenciar")
    } else {
        Idioma.t("Activar el sonido")
    }
    // clip comes before clickable so that the click indication is drawn inside the circle. size
    // comes last and fixes the button at 44 dp.
    Box(
        modifier
            .clip(CircleShape)
            .clickable(onClickLabel = etiqueta) { Ajustes.alternarAudio() }
            .size(44.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = if (audio) "🔊" else "🔇",
            color = if (audio) colores.ornamento else colores.textoInactivo,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Multiplies a height limit to turn it into a logo width in the anchoLogo calculation.
 */
private const val ASPECTO_LOGO = 1.6111112f
/**
 * Caps the button column on wide or landscape screens. Below 420 dp, fillMaxWidth lets the buttons
 * take the full padded width.
 */
private val AnchoMaximoBotonera = 420.dp
/**
 * Added to the 16 dp bottom padding of the scrolling column.
 */
private val HuecoVersion = 40.dp // espacio reservado para la línea de versión

/**
 * The portrait preview uses empty callbacks, so tapping does nothing. Its size selects the
 * non-landscape branch of anchoLogo.
 */
@Preview(
    name = "Móvil vertical",
    widthDp = 393,
    heightDp = 852,
    showBackground = true,
    backgroundColor = 0xFF050507,
)
@Composable
private fun VistaPreviaMenuVertical() = TemaSelteNo {
    PantallaMenuPrincipal({}, {}, {})
}

/**
 * The swapped width and height make maxWidth exceed maxHeight, which exercises the landscape
 * branch of anchoLogo.
 */
@Preview(
    name = "Móvil horizontal",
    widthDp = 852,
    heightDp = 393,
    showBackground = true,
    backgroundColor = 0xFF050507,
)
@Composable
private fun VistaPreviaMenuHorizontal() = TemaSelteNo {
    PantallaMenuPrincipal({}, {}, {})
}
