/*
 * Loads the user's saved characters from the server with the session token, lists only the
 * finished ones as tappable rows, and deletes one after a confirmation dialog. All state lives in
 * four remembered values in PantallaCargarPersonaje: the list, a message line, a busy flag and the
 * character waiting to be deleted. The local suspend function recargar runs once on entry and
 * again after each successful delete, and it clears the busy flag on every path it returns from.
 * While the busy flag is set, rows and delete buttons are disabled. The row, portrait, delete
 * button, empty state and dialog are smaller composables that receive this state through
 * parameters and callbacks.
 */
package com.selteno.taberna.ui.personaje

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.selteno.taberna.nucleo.Idioma
import com.selteno.taberna.nucleo.Sesion
import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.ResultadoRed
import com.selteno.taberna.nucleo.red.ResumenPersonaje
import com.selteno.taberna.nucleo.red.mensaje
import com.selteno.taberna.ui.tema.SelteNo
import com.selteno.taberna.ui.tema.TemaSelteNo
import com.selteno.taberna.ui.tema.formaBoton
import com.selteno.taberna.ui.tema.formaPanel
import com.selteno.taberna.ui.tema.componentes.EnlaceSelteNo
import com.selteno.taberna.ui.tema.componentes.FondoSelteNo
import com.selteno.taberna.ui.tema.componentes.TituloForja
import kotlinx.coroutines.launch

@Composable
fun PantallaCargarPersonaje(
    alVolver: () -> Unit,
    alAbrirFicha: (personajeId: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos

    val ambito = rememberCoroutineScope()
    // Null means no list has arrived yet, which is different from an empty list: null shows the
    // loading text, while an empty list shows SinPersonajes.
    var personajes by remember { mutableStateOf<List<ResumenPersonaje>?>(null) }
    // Shown in the fixed slot under the list; while the list is still null, a non-null value also
    // replaces "Cargando…" with a blank text.
    var aviso by remember { mutableStateOf<String?>(null) }
    // Starts as true so rows cannot be opened or deleted until the first load has finished.
    var trabajando by remember { mutableStateOf(true) }
    // A non-null value is what makes the confirmation dialog appear.
    var aBorrar by remember { mutableStateOf<ResumenPersonaje?>(null) }

    // On success the whole list is replaced and the message cleared; on failure the previous list
    // stays as it was (null on the first load) and only the message changes.
    suspend fun recargar() {
        val token = Sesion.token
        // Without a token the server is not called and the list is left untouched.
        if (token == null) {
            aviso = Idioma.t("La sesión ha caducado. Vuelve a entrar.")
            trabajando = false
            return
        }
        when (val red = ApiPersonajes.lista(token)) {
            is ResultadoRed.Exito -> {
                // Solo se listan las fichas terminadas
                personajes = red.valor.filter { it.terminado }
                aviso = null
            }
            is ResultadoRed.Fallo -> aviso = red.mensaje()
        }
        // Reached after both branches, so the rows are enabled again whether the load worked or
        // failed.
        trabajando = false
    }

    // Carga la lista al entrar en la pantalla
    LaunchedEffect(Unit) { recargar() }

    // System back takes the same exit as the "Volver" link.
    BackHandler(onBack = alVolver)

    // Confirming sets aBorrar to null first, so the dialog closes before the request starts. If
    // the token is missing, the handler returns before setting the busy flag, so nothing changes.
    // The request runs in the remembered scope, which is cancelled when the screen leaves
    // composition.
    aBorrar?.let { objetivo ->
        DialogoBorrarPersonaje(
            personaje = objetivo,
            alConfirmar = {
                aBorrar = null
                val token = Sesion.token ?: return@DialogoBorrarPersonaje
                trabajando = true
                ambito.launch {
                    // Success delegates to recargar, which fetches the list again and clears the
                    // busy flag. Failure leaves the list unchanged, shows the message and
                    // re-enables the rows itself.
                    when (val red = ApiPersonajes.borrar(token, objetivo.id)) {
                        is ResultadoRed.Exito -> recargar()
                        is ResultadoRed.Fallo -> {
                            aviso = red.mensaje()
                            trabajando = false
                        }
                    }
                }
            },
            alCerrar = { aBorrar = null },
        )
    }

    FondoSelteNo(modifier, opacidadVelo = 0.62f) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding()
                .padding(horizontal = 20.dp, vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            TituloForja(texto = Idioma.t("Cargar personaje"), estilo = tipos.titulo)
            Spacer(Modifier.height(6.dp))
            Text(
                text = Idioma.t("Tus fichas guardadas"),
                color = colores.textoSecundario,
                style = tipos.cuerpoPequeno,
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(18.dp))

            // weight(1f) gives the list all the height that is left, which keeps the message slot
            // and the Volver link at the bottom; widthIn caps the width at AnchoMaximoCreacion on
            // wide screens.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .widthIn(max = AnchoMaximoCreacion),
                contentAlignment = Alignment.TopCenter,
            ) {
                // The delegated var is copied into a local so the when branches can smart-cast it
                // to a non-null list.
                val lista = personajes
                when {
                    // For example, if the first load fails, the list stays null and aviso is set,
                    // so this shows an empty string and only the error below is visible.
                    lista == null -> TextoCentrado(
                        if (aviso == null) Idioma.t("Cargando…") else "",
                    )
                    lista.isEmpty() -> SinPersonajes()
                    else -> LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Keying by id keeps each row tied to its character when a deleted entry
                        // disappears after the reload.
                        items(lista, key = { it.id }) { personaje ->
                            FilaPersonaje(
                                personaje = personaje,
                                habilitado = !trabajando,
                                alAbrir = { alAbrirFicha(personaje.id) },
                                alBorrar = { aBorrar = personaje },
                            )
                        }
                    }
                }
            }

            // The fixed 34dp height reserves the slot, so the list does not change size when a
            // message appears or is cleared.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(34.dp),
                contentAlignment = Alignment.Center,
            ) {
                aviso?.let {
                    Text(
                        text = it,
                        color = colores.acento,
                        style = tipos.cuerpoPequeno,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            EnlaceSelteNo(texto = Idioma.t("Volver"), onClick = alVolver)
        }
    }
}

/** Una ficha: retrato, nombre, raza · profesión, Nivel N y el ✕ de borrado. */
@Composable
fun FilaPersonaje(
    personaje: ResumenPersonaje,
    habilitado: Boolean,
    alAbrir: () -> Unit,
    alBorrar: () -> Unit,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    // The whole row opens the sheet, but only while enabled is true; it is false while a load or
    // delete is running.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(formaPanel)
            .background(colores.superficie)
            .border(1.dp, colores.separador, formaPanel)
            .clickable(enabled = habilitado, onClick = alAbrir)
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Retrato(personaje.retrato)

        Spacer(Modifier.size(12.dp))

        // weight(1f) lets the text column take the free width, which pushes the delete button to
        // the right edge.
        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
            Text(
                text = personaje.nombre.ifBlank { Idioma.t("Sin nombre") },
                color = colores.texto,
                style = tipos.subtitulo,
            )
            // Blank parts are dropped and each remaining one goes through Idioma.t. For example,
            // raza "Elfo" with a blank profesion gives just "Elfo", and two blank values give an
            // empty string, so that line is not drawn.
            val resumen = listOf(personaje.raza, personaje.profesion)
                .filter { it.isNotBlank() }
                .joinToString(" · ") { Idioma.t(it) }
            if (resumen.isNotBlank()) {
                Text(text = resumen, color = colores.textoSecundario, style = tipos.cuerpoPequeno)
            }
            Text(
                text = "${Idioma.t("Nivel")} ${personaje.nivel}",
                color = colores.ornamento,
                style = tipos.cuerpoPequeno,
            )
        }

        BotonPapelera(habilitado, alBorrar)
    }
}

/**
 * Draws a 52dp framed square; only a blank retrato gets the ornament glyph, and any other value
 * leaves the frame empty in this code.
 */
@Composable
private fun Retrato(retrato: String) {
    val colores = SelteNo.colores
    Box(
        modifier = Modifier
            .size(52.dp)
            .clip(formaBoton)
            .background(colores.superficieAlta)
            .border(1.dp, colores.ornamento, formaBoton),
        contentAlignment = Alignment.Center,
    ) {
        // Sin retrato se muestra un ornamento en el marco
        if (retrato.isBlank()) {
            Text("❖", color = colores.ornamento, style = SelteNo.tipos.subtitulo)
        }
    }
}

/**
 * Its click is disabled together with the row's, and its glyph switches to the inactive colour so
 * the disabled state is visible.
 */
@Composable
private fun BotonPapelera(habilitado: Boolean, alBorrar: () -> Unit) {
    val colores = SelteNo.colores
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(formaBoton)
            .background(colores.superficieAlta)
            .clickable(enabled = habilitado, onClick = alBorrar),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "✕",
            color = if (habilitado) colores.acento else colores.textoInactivo,
            style = SelteNo.tipos.boton,
        )
    }
}

/**
 * Shown only after a successful load that contains no finished characters; unfinished ones are
 * filtered out by recargar.
 */
@Composable
private fun SinPersonajes() {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = Idioma.t("Todavía no tienes ningún personaje terminado."),
            color = colores.texto,
            style = tipos.cuerpo,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = Idioma.t("Aquí aparecerán los que completes de principio a fin. Los personajes a medias no se guardan."),
            color = colores.textoSecundario,
            style = tipos.cuerpoPequeno,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Used for the loading state, and for the blank placeholder when loading failed, with the same top
 * padding as the empty state.
 */
@Composable
private fun TextoCentrado(texto: String) {
    Text(
        text = texto,
        modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
        color = SelteNo.colores.textoSecundario,
        style = SelteNo.tipos.cuerpo,
        textAlign = TextAlign.Center,
    )
}

/**
 * Tapping outside the dialog and pressing Cancel both call alCerrar; only the Borrar button calls
 * alConfirmar. A blank name is shown as "Sin nombre", as in the row.
 */
@Composable
private fun DialogoBorrarPersonaje(
    personaje: ResumenPersonaje,
    alConfirmar: () -> Unit,
    alCerrar: () -> Unit,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    val nombre = personaje.nombre.ifBlank { Idioma.t("Sin nombre") }
    AlertDialog(
        onDismissRequest = alCerrar,
        confirmButton = {
            TextButton(onClick = alConfirmar) {
                Text(Idioma.t("Borrar"), color = colores.acento)
            }
        },
        dismissButton = {
            TextButton(onClick = alCerrar) {
                Text(Idioma.t("Cancelar"), color = colores.textoSecundario)
            }
        },
        title = {
            Text("${Idioma.t("¿Borrar a")} $nombre?", color = colores.brillo, style = tipos.subtitulo)
        },
        text = {
            Text(
                text = Idioma.t("Esta ficha se borra del servidor y no se puede recuperar."),
                color = colores.texto,
                style = tipos.cuerpo,
            )
        },
        containerColor = colores.superficie,
    )
}

/**
 * Both previews render only the theme with empty content, not the screen itself, at portrait and
 * landscape sizes.
 */
@Preview(showBackground = true, widthDp = 390, heightDp = 844)
@Composable
private fun VistaPreviaCargarVertical() = TemaSelteNo { }

@Preview(showBackground = true, widthDp = 900, heightDp = 400)
@Composable
private fun VistaPreviaCargarHorizontal() = TemaSelteNo { }
