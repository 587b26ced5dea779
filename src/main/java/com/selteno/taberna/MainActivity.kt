/*
 * Sets up language, session, settings and the HTTP client, then composes a hand-built root that
 * shows an intro, checks any saved token and renders one screen chosen by a saveable Destino
 * value. Each screen gets callbacks that only reassign destino (and sometimes correo or
 * personajeId), so all navigation passes through the when in RaizSelteNo. Once the intro has been
 * seen and the session check is settled, the content fades in over the intro, and the intro is
 * dropped when the fade completes. Because the state uses rememberSaveable, the current screen and
 * check results survive activity recreation.
 */
package com.selteno.taberna

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import com.selteno.taberna.nucleo.Ajustes
import com.selteno.taberna.nucleo.Idioma
import com.selteno.taberna.nucleo.Sesion
import com.selteno.taberna.nucleo.red.ClienteHttp
import com.selteno.taberna.ui.arranque.PantallaArranque
import com.selteno.taberna.ui.cuenta.PantallaConfirmar
import com.selteno.taberna.ui.cuenta.PantallaLogin
import com.selteno.taberna.ui.cuenta.PantallaRecuperar
import com.selteno.taberna.ui.cuenta.PantallaRegistro
import com.selteno.taberna.ui.intro.PantallaIntro
import com.selteno.taberna.ui.menu.PantallaMenuPersonajes
import com.selteno.taberna.ui.menu.PantallaMenuPrincipal
import com.selteno.taberna.ui.personaje.PantallaCargarPersonaje
import com.selteno.taberna.ui.personaje.PantallaCreacion
import com.selteno.taberna.ui.personaje.PantallaFichaPersonaje
import com.selteno.taberna.ui.superuser.PantallaSuperuser
import com.selteno.taberna.ui.tema.TemaSelteNo
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Actividad única. Idioma, sesión, ajustes y cliente HTTP se inicializan antes
 * del primer frame; en el primer arranque se fija la orientación vertical.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Idioma.inicializar(this) // antes del primer frame, para nacer en el idioma guardado
        Sesion.inicializar(this) // antes del primer frame, con el token ya en mano
        Ajustes.inicializar(this)
        ClienteHttp.inicializar(this)
        // savedInstanceState is null only on a fresh creation, so a recreated activity does not
        // lock portrait again; the lock is lifted once the intro ends.
        if (savedInstanceState == null) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        enableEdgeToEdge()
        setContent { App() }
    }
}

/**
 * Upper bound for the session restore: if Sesion.restaurar has not answered in 8000 ms,
 * withTimeoutOrNull yields null, which counts as no live session.
 */
private const val ESPERA_SESION_MS = 8000L
/**
 * Duration in milliseconds of the fade from intro to content.
 */
private const val FUNDIDO_MS = 700

/** La app entera: la raíz dentro del tema. */
@Composable
fun App() {
    TemaSelteNo { RaizSelteNo() }
}

/** Raíz manual (sin navegación, sin librerías): intro, comprobación de sesión y destino actual. */
@Composable
private fun RaizSelteNo() {
    val actividad = LocalActivity.current
    var introVista by rememberSaveable { mutableStateOf(false) }
    var mostrarIntro by rememberSaveable { mutableStateOf(true) }
    var destino by rememberSaveable { mutableStateOf(Destino.ARRANQUE) }
    var sesionComprobada by rememberSaveable { mutableStateOf(false) }
    // Read when first composed; Sesion was initialized in onCreate before setContent, so the
    // stored email is already loaded.
    var correo by rememberSaveable { mutableStateOf(Sesion.ultimoEmail) }
    // Contexto de personaje que viaja entre pantallas (listado → cargar → ficha).
    var personajeId by rememberSaveable { mutableStateOf("") }

    // Con token guardado se intenta restaurar la sesión; si sigue viva se entra directo al menú.
    LaunchedEffect(Unit) {
        // sesionComprobada is saveable, so after recreation the network check is not repeated.
        if (sesionComprobada) return@LaunchedEffect
        if (!Sesion.hayTokenGuardado()) {
            sesionComprobada = true
            return@LaunchedEffect
        }
        // A timeout (null) and a rejected session (false) both leave destino at ARRANQUE; only
        // true jumps to MENU.
        val viva = withTimeoutOrNull(ESPERA_SESION_MS) { Sesion.restaurar() }
        if (viva == true) destino = Destino.MENU
        sesionComprobada = true
    }

    // La intro sigue en pantalla hasta verse entera y, si hay token, hasta comprobar la sesión.
    val enIntro = !(introVista && (sesionComprobada || !Sesion.hayTokenGuardado()))
    // Animates from 0 to 1 when enIntro turns false; the listener hides the intro only on reaching
    // 1, so the intro stays underneath until the content is fully opaque.
    val alfa by animateFloatAsState(
        targetValue = if (enIntro) 0f else 1f,
        animationSpec = tween(FUNDIDO_MS),
        label = "fundido-contenido",
        finishedListener = { if (it == 1f) mostrarIntro = false }
    )
    LaunchedEffect(enIntro) {
        // Releases the portrait lock from onCreate once the intro is over; actividad may be null,
        // in which case nothing changes.
        if (!enIntro) actividad?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    Box(Modifier.fillMaxSize()) {
        // During the fade both the intro and the content are drawn, with the content on top
        // because it comes later in the Box.
        if (mostrarIntro) {
            PantallaIntro({ introVista = true })
        }
        if (!enIntro) {
            val modificador = Modifier.alpha(alfa)
            when (destino) {
                // ARRANQUE is the starting screen whenever no live session was restored.
                Destino.ARRANQUE -> PantallaArranque({ destino = Destino.LOGIN }, modificador)
                Destino.LOGIN -> PantallaLogin(
                    alEntrar = { destino = Destino.MENU },
                    modifier = modificador,
                    aRegistro = { destino = Destino.REGISTRO },
                    aConfirmar = { correo = it; destino = Destino.CONFIRMAR },
                    aRecuperar = { correo = it; destino = Destino.RECUPERAR }
                )
                Destino.REGISTRO -> PantallaRegistro(
                    alRegistrar = { correo = it; destino = Destino.CONFIRMAR },
                    alVolver = { destino = Destino.LOGIN },
                    modifier = modificador,
                    emailInicial = correo
                )
                Destino.CONFIRMAR -> PantallaConfirmar(
                    alConfirmar = { destino = Destino.LOGIN },
                    alVolver = { destino = Destino.LOGIN },
                    modifier = modificador,
                    emailInicial = correo
                )
                Destino.RECUPERAR -> PantallaRecuperar(
                    alTerminar = { destino = Destino.LOGIN },
                    alVolver = { destino = Destino.LOGIN },
                    modifier = modificador,
                    emailInicial = correo
                )
                // "Salir" vuelve al login.
                Destino.MENU -> PantallaMenuPrincipal(
                    alPersonajes = { destino = Destino.PERSONAJES },
                    alCerrarSesion = { destino = Destino.LOGIN },
                    alSuperuser = { destino = Destino.SUPERUSER },
                    modifier = modificador
                )
                // Submenú de personajes: volver regresa a la central.
                Destino.PERSONAJES -> PantallaMenuPersonajes(
                    alVolver = { destino = Destino.MENU },
                    alCrearPersonaje = { destino = Destino.CREAR_PERSONAJE },
                    alCargarPersonaje = { destino = Destino.CARGAR_PERSONAJE },
                    modifier = modificador
                )
                Destino.CREAR_PERSONAJE -> PantallaCreacion({ destino = Destino.PERSONAJES }, modificador)
                Destino.CARGAR_PERSONAJE -> PantallaCargarPersonaje(
                    alVolver = { destino = Destino.PERSONAJES },
                    alAbrirFicha = { id -> personajeId = id; destino = Destino.FICHA_PERSONAJE },
                    modifier = modificador
                )
                // personajeId was set by the CARGAR_PERSONAJE callback just before switching here;
                // it starts as an empty string.
                Destino.FICHA_PERSONAJE -> PantallaFichaPersonaje(
                    id = personajeId,
                    alVolver = { destino = Destino.CARGAR_PERSONAJE },
                    modifier = modificador
                )
                Destino.SUPERUSER -> PantallaSuperuser({ destino = Destino.MENU }, modificador)
            }
        }
    }
}
