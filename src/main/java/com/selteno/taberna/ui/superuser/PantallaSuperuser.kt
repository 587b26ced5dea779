/*
 * Compose screen that fetches the accounts awaiting approval with the session token, lists them
 * and lets each one be enabled. Its state lives in remembered variables that two local functions
 * mutate. recargar runs once when the screen enters composition, after every successful enable,
 * and from the refresh link. habilitar uses trabajandoCon as a single lock, so one request runs at
 * a time and every row's button is disabled meanwhile. A single message line sits under the list
 * and shows the error when there is one, otherwise the confirmation.
 */
package com.selteno.taberna.ui.superuser

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.selteno.taberna.nucleo.Idioma
import com.selteno.taberna.nucleo.Sesion
import com.selteno.taberna.nucleo.red.ApiCuentas
import com.selteno.taberna.nucleo.red.ApiCuentas.CuentaPendiente
import com.selteno.taberna.nucleo.red.ResultadoRed
import com.selteno.taberna.nucleo.red.mensaje
import com.selteno.taberna.ui.tema.SelteNo
import com.selteno.taberna.ui.tema.TemaSelteNo
import com.selteno.taberna.ui.tema.componentes.BotonSelteNo
import com.selteno.taberna.ui.tema.componentes.ContenedorFicha
import com.selteno.taberna.ui.tema.componentes.EnlaceSelteNo
import com.selteno.taberna.ui.tema.componentes.FondoSelteNo

import kotlinx.coroutines.launch

/**
 * Pantalla para el superusuario: muestra qué cuentas están a la espera de ser
 * habilitadas y permite habilitarlas desde aquí.
 *
 * Layout: cabecera con el título, lista de cuentas pendientes (cada una con
 * su fecha de registro y el botón "Habilitar"), un mensaje de error o confirmación bajo la
 * lista, y al pie "Actualizar la lista" y "Volver".
 *
 * Gestión de estados: cargando / vacía / error son visibles, no solo la
 * lista con datos. Volver a pulsar "Habilitar" sobre la misma cuenta es no-op mientras se
 * está llamando al servidor.
 */
@Composable
fun PantallaSuperuser(
    alVolver: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    val alcance = rememberCoroutineScope()
    // A failed reload does not clear this list, so rows already loaded stay on screen next to the
    // error text.
    var pendientes by remember { mutableStateOf<List<CuentaPendiente>>(emptyList()) }
    // Starts true so the first frame shows the loading text rather than the empty-list message
    // before the LaunchedEffect has run.
    var cargando by remember { mutableStateOf(true) }
    // Email of the account being enabled, or null when idle. Any non-null value blocks every row
    // button and the refresh link, not just the matching row.
    var trabajandoCon by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Confirmation text; it is displayed only while error is null.
    var aviso by remember { mutableStateOf<String?>(null) }
    // Local suspend function shared by the LaunchedEffect, habilitar's coroutine and the refresh
    // link; all of them write the same state variables.
    suspend fun recargar() {
        // Sin sesión no se puede pedir la lista; se muestra el error en lugar
        // de una pantalla en blanco.
        val token = Sesion.token ?: run {
            cargando = false
            error = Idioma.t("La sesión ha caducado. Vuelve a entrar.")
            return
        }
        cargando = true
        when (val r = ApiCuentas.pendientes(token)) {
            is ResultadoRed.Exito -> {
                pendientes = r.valor
                // error is cleared only on success; a failure keeps the previous list and replaces
                // the error text.
                error = null
            }
            is ResultadoRed.Fallo -> error = r.mensaje()
        }
        // Reached after both branches, so the loading flag never stays set after a returned
        // result.
        cargando = false
    }
    fun habilitar(correo: String) {
        // Unlike recargar, a missing token here returns silently without setting an error.
        val token = Sesion.token ?: return
        if (trabajandoCon != null) return
        // Set before launching so the next recomposition already disables every button, closing
        // the window for a second tap.
        trabajandoCon = correo
        error = null
        // Old messages are cleared so that a stale error cannot hide the result of this attempt.
        aviso = null
        alcance.launch {
            when (val r = ApiCuentas.habilitar(token, correo)) {
                is ResultadoRed.Exito -> {
                    // Set before recargar; a successful reload clears error but not aviso, so the
                    // confirmation survives it, while a failed reload sets error, which then takes
                    // the message line.
                    aviso = Idioma.t("Cuenta habilitada: ") + correo
                    // Recargar la lista del servidor (la cuenta ya no aparecerá como pendiente)
                    recargar()
                }
                is ResultadoRed.Fallo -> error = r.mensaje()
            }
            // Released only after recargar has finished, so buttons stay disabled through the
            // reload too.
            trabajandoCon = null
        }
    }
    // Keyed on Unit, so it runs once per entry into composition and is not repeated on
    // recompositions.
    LaunchedEffect(Unit) { recargar() }
    FondoSelteNo(modifier, 0.6f) {
        // safeDrawingPadding keeps the content clear of system bars and cutouts; the scrolling
        // column below moves the header together with the list.
        Box(Modifier.fillMaxSize().safeDrawingPadding()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = Idioma.t("👁 Superuser"),
                    color = colores.brillo,
                    textAlign = TextAlign.Center,
                    style = tipos.titulo,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = Idioma.t("Cuentas que esperan confirmación"),
                    color = colores.textoSecundario,
                    textAlign = TextAlign.Center,
                    style = tipos.cuerpoPequeno,
                )
                Spacer(Modifier.height(16.dp))
                Column(
                    modifier = Modifier.widthIn(max = AnchoMaximo).fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Branch order matters: a first load with no data shows the loading text,
                    // while a reload with rows already present keeps showing those rows. An empty
                    // list with an error falls to else, where forEach draws nothing, so only the
                    // error line appears.
                    when {
                        cargando && pendientes.isEmpty() ->
                            Text(
                                text = Idioma.t("Cargando…"),
                                modifier = Modifier.fillMaxWidth(),
                                color = colores.textoSecundario,
                                textAlign = TextAlign.Center,
                                style = tipos.cuerpo,
                            )
                        // Reached only when not loading, so this means the server really returned
                        // no accounts.
                        pendientes.isEmpty() && error == null ->
                            Text(
                                text = Idioma.t("No hay ninguna cuenta esperando."),
                                modifier = Modifier.fillMaxWidth(),
                                color = colores.textoSecundario,
                                textAlign = TextAlign.Center,
                                style = tipos.cuerpo,
                            )
                        else -> pendientes.forEach { cuenta ->
                            FilaPendiente(
                                cuenta = cuenta,
                                trabajando = trabajandoCon == cuenta.email,
                                bloqueada = trabajandoCon != null,
                                alHabilitar = { habilitar(cuenta.email) },
                            )
                        }
                    }
                    // Error wins over the confirmation; the colour tells them apart, acento for
                    // errors and ornamento for confirmations.
                    val mensajeAMostrar = error ?: aviso
                    if (mensajeAMostrar != null) {
                        Text(
                            text = mensajeAMostrar,
                            modifier = Modifier.fillMaxWidth(),
                            color = if (error != null) colores.acento else colores.ornamento,
                            textAlign = TextAlign.Center,
                            style = tipos.cuerpoPequeno,
                        )
                    }
                    Spacer(Modifier.height(4.dp))
                    // Disabled while loading or enabling, which keeps this link from starting a
                    // reload that overlaps another one.
                    EnlaceSelteNo(
                        texto = Idioma.t("Actualizar la lista"),
                        onClick = { alcance.launch { recargar() } },
                        habilitado = !cargando && trabajandoCon == null,
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                    )
                    EnlaceSelteNo(
                        texto = Idioma.t("Volver"),
                        onClick = alVolver,
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                    )
                }
            }
        }
    }
}

/**
 * Caps the width of the list column on wide screens; on narrow ones fillMaxWidth uses all the
 * space inside the padding.
 */
private val AnchoMaximo: Dp = 480.dp

/**
 * Draws one pending account: trabajando switches only this row's label to the ellipsis, while
 * bloqueada disables the button whenever any account is in progress.
 */
@Composable
private fun FilaPendiente(
    cuenta: CuentaPendiente,
    trabajando: Boolean,
    bloqueada: Boolean,
    alHabilitar: () -> Unit,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    ContenedorFicha {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column whatever width the fixed-width button leaves.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // A long address is cut to one line with an ellipsis instead of pushing the button
                // or wrapping.
                Text(
                    text = cuenta.email,
                    color = colores.texto,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = tipos.cuerpo,
                )
                // The registration line is left out entirely when there is no short date.
                if (cuenta.fechaCorta.isNotEmpty()) {
                    Text(
                        text = Idioma.t("Registrada el ") + cuenta.fechaCorta,
                        color = colores.textoSecundario,
                        style = tipos.cuerpoPequeno,
                    )
                }
            }
            // El botón ocupa un ancho fijo y no compite con el correo.
            BotonSelteNo(
                texto = Idioma.t(if (trabajando) "…" else "Habilitar"),
                onClick = alHabilitar,
                habilitado = !bloqueada,
                ancho = 150.dp,
            )
        }
    }
}

/**
 * Renders the screen inside TemaSelteNo with a back action that does nothing.
 */
@Preview
@Composable
private fun VistaPreviaSuperuser() {
    TemaSelteNo { PantallaSuperuser(alVolver = {}) }
}
