/*
 * Runs a step-by-step character creation wizard whose steps are chosen by the server. On entry it
 * deletes the user's unfinished characters, creates a new one and shows whichever step the
 * returned EstadoCreacion names. User actions go through pedir, which launches an ApiPersonajes
 * call and hands the response to aplicarResultado. That response replaces the whole state, sets or
 * clears the notice and ends the busy flag. Attribute and skill-block distributions are kept
 * locally and sent after a short pause by keyed effects; these use the silent variant, which never
 * touches the busy flag. Going back and discarding both ask for confirmation first, and discarding
 * deletes the character on the server before leaving.
 */
package com.selteno.taberna.ui.personaje

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.selteno.taberna.nucleo.Idioma
import com.selteno.taberna.nucleo.Sesion
import com.selteno.taberna.nucleo.red.ApiPersonajes
import com.selteno.taberna.nucleo.red.EstadoCreacion
import com.selteno.taberna.nucleo.red.ResultadoRed
import com.selteno.taberna.nucleo.red.mensaje
import com.selteno.taberna.ui.tema.SelteNo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Asistente de creación de personaje.
 */
@Composable
fun PantallaCreacion(
    alVolver: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Scope tied to this composable; coroutines launched by pedir and descartarYSalir are
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    var estado by remember { mutableStateOf<EstadoCreacion?>(null) }
    // Starts true so the frame shows as busy while the initial list, delete and create sequence is
    // still running.
    var trabajando by remember { mutableStateOf(true) }
    var aviso by remember { mutableStateOf<String?>(null) }
    var esError by remember { mutableStateOf(false) }
    var pideDescartar by remember { mutableStateOf(false) }
    // Each dialog flag only shows its dialog; every button and the outside-tap dismissal set the
    // flag back to false before doing anything else.
    var pideRetroceder by remember { mutableStateOf(false) }

    // Si no es nulo, se muestra este paso en lugar del que marca el servidor.
    var pasoActual by remember { mutableStateOf<String?>(null) }

    // Reparto de atributos hecho aquí; se manda entero, no solo lo que cambió.
    var atributosLocales by remember { mutableStateOf<Map<String, Int>?>(null) }

    // Hay un reparto de atributos que todavía no ha llegado al servidor.
    var atributosSinMandar by remember { mutableStateOf(false) }

    // Talentos elegidos en este paso, en orden.
    var talentosElegidos by remember { mutableStateOf<List<String>>(emptyList()) }

    // Elección hecha para cada talento que la pide.
    var eleccionesTalento by remember { mutableStateOf<Map<String, String>>(emptyMap()) }

    // Reparto de bloques de habilidades hecho aquí; también se manda entero.
    var bloquesLocales by remember { mutableStateOf<Map<String, Int>?>(null) }
    // True from the moment the user changes a block and until the debounced effect has made a
    // call, and passed negated to PasoHabilidades.
    var bloquesSinMandar by remember { mutableStateOf(false) }

    // Lanza una llamada sobre el personaje en curso y aplica su resultado.
    fun pedir(bloque: suspend (token: String, id: String) -> ResultadoRed<EstadoCreacion>) {
        // Token and id are read when the call is made, so a session lost mid-wizard or a state
        // that has not loaded yet shows the expired-session notice instead of launching.
        val token = Sesion.token
        val id = estado?.id
        if (token == null || id == null) {
            aviso = Idioma.t("La sesión ha caducado. Vuelve a entrar.")
            esError = true
            return
        }
        // Set before launching so the controls, which receive !trabajando, are disabled at once;
        // aplicarResultado sets it back to false whether the call succeeds or fails.
        trabajando = true
        // bloque runs inside the coroutine, so the suspended network call never blocks
        // composition; its result replaces estado entirely, and on failure the previous estado
        // stays.
        scope.launch {
            aplicarResultado(
                setCreacion = { estado = it },
                setAviso = { aviso = it },
                setEsError = { esError = it },
                setTrabajando = { trabajando = it },
                red = bloque(token, id),
            )
        }
    }

    // Vuelve al paso anterior; el servidor deja sin contestar ese paso y los siguientes.
    fun retroceder() {
        // Only the server decides which step comes next; the new estado that comes back moves
        // pasoVisible and, through the keyed effect, clears the local choices.
        pedir { token, id -> ApiPersonajes.atras(token, id) }
    }

    // Borra los personajes que quedaron a medias y empieza uno nuevo.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time the screen enters composition. A missing
        // token ends loading and shows the expired-session notice.
        val token = Sesion.token
        if (token == null) {
            aviso = Idioma.t("La sesión ha caducado. Vuelve a entrar.")
            esError = true
            trabajando = false
            return@LaunchedEffect
        }
        // If the list call fails, nothing is deleted or created and estado stays null, so the body
        // shows the empty error text instead of "Cargando…".
        when (val r = ApiPersonajes.lista(token)) {
            is ResultadoRed.Exito -> {
                // Only unfinished characters are removed; for example, a list of three where one
                // is terminado leads to two borrar calls.
                val incompletos = r.valor.filter { !it.terminado }
                // Deletions run one after another, and their results are not checked before the
                // new character is created.
                for (viejo in incompletos) ApiPersonajes.borrar(token, viejo.id)
                aplicarResultado(
                    setCreacion = { estado = it },
                    setAviso = { aviso = it },
                    setEsError = { esError = it },
                    setTrabajando = { trabajando = it },
                    red = ApiPersonajes.crear(token),
                )
            }
            is ResultadoRed.Fallo -> { aviso = r.mensaje(); esError = true; trabajando = false }
        }
    }

    // Local copy of the state so the smart cast to non-null inside the content lambda stays valid
    // for the rest of this composition.
    val actual = estado
    // A local override beats the server's step; with pasoActual = "rasgos" and a server step of
    // "raza", the rasgos step stays on screen.
    val pasoVisible = pasoActual ?: actual?.paso

    // Al cambiar de paso se olvida lo que quedaba a medias del anterior.
    LaunchedEffect(pasoVisible) {
        // Runs on the first composition as well as on every step change, so partial attribute,
        // talent and block work never carries over into another step.
        atributosLocales = null
        atributosSinMandar = false
        talentosElegidos = emptyList()
        eleccionesTalento = emptyMap()
        bloquesLocales = null
        bloquesSinMandar = false
    }

    // Manda el reparto de atributos cuando deja de cambiar durante un momento.
    val pendientes = atributosLocales
    // Keyed on the map itself: each new distribution cancels the pending coroutine during its
    // delay and starts a new one. Only the last value in a burst of changes is sent.
    LaunchedEffect(pendientes) {
        // pasoVisible is the value captured at this composition, so a map left from another step
        // is never sent as attributes.
        if (pendientes == null || pasoVisible != "atributos") return@LaunchedEffect
        // The 180 ms pause is the quiet time required after the last change before sending.
        delay(180)
        val token = Sesion.token
        val id = estado?.id
        if (token != null && id != null) {
            aplicarResultadoSilencioso(
                setCreacion = { estado = it },
                setAviso = { aviso = it },
                setEsError = { esError = it },
                red = ApiPersonajes.repartirAtributos(token, id, pendientes),
            )
            // Cleared once the call has returned, whatever the outcome; if token or id is missing,
            // the flag stays true.
            atributosSinMandar = false
        }
    }

    // Igual para el reparto de bloques de habilidades.
    val bloquesPendientes = bloquesLocales
    // Same debounce as for attributes, keyed on the block map and limited to the habilidades step.
    LaunchedEffect(bloquesPendientes) {
        if (bloquesPendientes == null || pasoVisible != "habilidades") return@LaunchedEffect
        delay(180)
        val token = Sesion.token
        val id = estado?.id
        if (token != null && id != null) {
            aplicarResultadoSilencioso(
                setCreacion = { estado = it },
                setAviso = { aviso = it },
                setEsError = { esError = it },
                red = ApiPersonajes.repartirBloques(token, id, bloquesPendientes),
            )
            bloquesSinMandar = false
        }
    }

    // Back is intercepted only when the server reports a previous step; otherwise system back
    // falls through to the default handling, and no discard dialog is shown.
    BackHandler(!actual?.pasoAnterior.isNullOrEmpty()) { pideRetroceder = true }

    // Confirming passes the estado current at that moment, so the character that gets deleted is
    // the latest one the server returned.
    if (pideDescartar) {
        DialogoDescartar(
            alConfirmar = {
                pideDescartar = false
                descartarYSalir(
                    alVolver = alVolver,
                    scope = scope,
                    creacion = estado,
                    setTrabajando = { trabajando = it },
                )
            },
            alCerrar = { pideDescartar = false },
        )
    }

    // The title names the destination from pasoAnterior; an unknown or null step falls back to the
    // generic wizard title.
    if (pideRetroceder) {
        DialogoRetroceder(
            destino = tituloDePaso(actual?.pasoAnterior),
            alConfirmar = {
                pideRetroceder = false
                retroceder()
            },
            alCerrar = { pideRetroceder = false },
        )
    }

    // Until the first state arrives, progress shows index 0 of 12. The back action is enabled with
    // the same pasoAnterior test as the BackHandler.
    MarcoCreacion(
        tituloDePaso(pasoVisible),
        actual?.indice ?: 0,
        actual?.total ?: 12,
        { pideRetroceder = true },
        { pideDescartar = true },
        !actual?.pasoAnterior.isNullOrEmpty(),
        modifier,
        subtituloDePaso(pasoVisible, actual),
        aviso,
        esError,
        trabajando,
        insigniaDePaso(pasoVisible, actual, bloquesLocales),
    ) {
        // While estado is null the body shows the loading text, or empty text once a failure has
        // set esError, and then renders nothing else.
        if (actual == null) {
            Text(
                text = if (!esError) Idioma.t("Cargando…") else "",
                color = SelteNo.colores.textoSecundario,
                style = SelteNo.tipos.cuerpo,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
            return@MarcoCreacion
        }
        // Each step id maps to a step composable; steps that need a data block fall back to
        // TextoDePasoSinDatos when the server leaves it out. Any other id reaches
        // PasoTodaviaNoImplementado.
        when (pasoVisible) {
            "rasgos" -> PasoRasgos(
                actual.borrador,
                pasoActual != null,
                {
                    // Pins the view to rasgos before rolling, so the reroll's reply stays on this
                    // step even if the server's paso moves ahead.
                    pasoActual = "rasgos"
                    pedir { token, id -> ApiPersonajes.tirarRasgos(token, id) }
                },
                {
                    // With the pin active, accepting simply drops it and shows the server's
                    // current step; without it, the server is asked to skip the step.
                    if (pasoActual != null) {
                        pasoActual = null
                    } else {
                        pedir { token, id -> ApiPersonajes.saltarRasgos(token, id) }
                    }
                },
                !trabajando,
            )
            "raza" -> PasoEleccion(
                actual.razas,
                { raza -> pedir { token, id -> ApiPersonajes.elegirRaza(token, id, raza) } },
                !trabajando,
            )
            "senda" -> PasoEleccion(
                actual.sendas,
                { senda -> pedir { token, id -> ApiPersonajes.elegirSenda(token, id, senda) } },
                !trabajando,
            )
            "profesion" -> PasoEleccion(
                actual.profesiones,
                { p -> pedir { token, id -> ApiPersonajes.elegirProfesion(token, id, p) } },
                !trabajando,
            )
            "atributos" -> {
                // The step's options come only from the server; a null block means the reply did
                // not include them.
                val opciones = actual.atributos
                if (opciones == null) {
                    TextoDePasoSinDatos()
                } else {
                    // The shown values are the local distribution when one exists, otherwise the
                    // saved draft; the saved draft is passed separately, presumably for
                    // comparison.
                    PasoAtributos(
                        opciones,
                        atributosLocales ?: actual.borrador.atributos,
                        actual.borrador.atributos,
                        actual.bonificadores,
                        { nuevos ->
                            atributosLocales = nuevos
                            atributosSinMandar = true
                        },
                        {
                            // Confirm sends the full set being shown. This may be a local
                            // distribution the debounce has not sent yet, so nothing is lost by
                            // confirming quickly.
                            val valores = atributosLocales ?: actual.borrador.atributos
                            pedir { token, id -> ApiPersonajes.confirmarAtributos(token, id, valores) }
                        },
                        !trabajando,
                        atributosSinMandar,
                    )
                }
            }
            "aspecto" -> PasoAspecto(
                actual.borrador,
                pasoActual != null,
                {
                    // Same pinning as rasgos, but accepting only clears the pin and never calls
                    // the server.
                    pasoActual = "aspecto"
                    pedir { token, id -> ApiPersonajes.tirarAspecto(token, id) }
                },
                { pasoActual = null },
                !trabajando,
            )
            "talentos" -> {
                // Talent choices stay entirely local until confirm; nothing is sent while the user
                // picks.
                val talentos = actual.talentos
                if (talentos == null) {
                    TextoDePasoSinDatos()
                } else {
                    PasoTalentos(
                        talentos,
                        talentosElegidos,
                        eleccionesTalento,
                        { lista, elecciones ->
                            talentosElegidos = lista
                            eleccionesTalento = elecciones
                        },
                        {
                            // The lambda reads the state values when it runs, not when it was
                            // built, so the latest picks and their per-talent choices are sent.
                            pedir { token, id ->
                                ApiPersonajes.elegirTalentos(token, id, talentosElegidos, eleccionesTalento)
                            }
                        },
                        !trabajando,
                    )
                }
            }
            "habilidades" -> {
                // The block distribution falls back to each skill sheet's bloquesAnadidos keyed by
                // name, so the first local edit starts from what the server has recorded.
                val habilidades = actual.habilidades
                if (habilidades == null) {
                    TextoDePasoSinDatos()
                } else {
                    // Learning or undoing a spell and confirming go straight through pedir; only
                    // block moves are debounced.
                    PasoHabilidades(
                        habilidades,
                        actual.fichaHabilidades,
                        bloquesLocales ?: actual.fichaHabilidades.associate { it.nombre to it.bloquesAnadidos },
                        actual.borrador.bloques,
                        !trabajando,
                        !bloquesSinMandar,
                        { nuevos ->
                            bloquesLocales = nuevos
                            bloquesSinMandar = true
                        },
                        { saber -> pedir { token, id -> ApiPersonajes.aprenderHechizo(token, id, saber) } },
                        { saber -> pedir { token, id -> ApiPersonajes.deshacerHechizo(token, id, saber) } },
                        { pedir { token, id -> ApiPersonajes.confirmarHabilidades(token, id) } },
                    )
                }
            }
            "armadura" -> {
                // Choosing an armour pack is a single call that advances the server state.
                val armadura = actual.armadura
                if (armadura == null) {
                    TextoDePasoSinDatos()
                } else {
                    PasoArmadura(
                        armadura,
                        !trabajando,
                        { pack -> pedir { token, id -> ApiPersonajes.elegirArmadura(token, id, pack) } },
                    )
                }
            }
            "combate" -> {
                // Each style pick is sent at once with its row, style, weapon and secondary
                // weapon; a separate confirm call closes the step.
                val estilos = actual.estilos
                if (estilos == null) {
                    TextoDePasoSinDatos()
                } else {
                    PasoEstilos(
                        estilos,
                        actual.fichaEstilos,
                        !trabajando,
                        { fila, estilo, arma, armaSecundaria ->
                            pedir { token, id ->
                                ApiPersonajes.elegirEstilo(token, id, fila, estilo, arma, armaSecundaria)
                            }
                        },
                        { pedir { token, id -> ApiPersonajes.confirmarEstilos(token, id) } },
                    )
                }
            }
            else -> PasoTodaviaNoImplementado(pasoVisible ?: "")
        }
    }
}

// ── Pasos ──

private fun tituloDePaso(paso: String?): String = when (paso) {
    "raza" -> Idioma.t("Raza")
    "senda" -> Idioma.t("Senda")
    "profesion" -> Idioma.t("Profesión")
    "rasgos" -> Idioma.t("Tu origen")
    "atributos" -> Idioma.t("Atributos")
    "talentos" -> Idioma.t("Talentos")
    "aspecto" -> Idioma.t("Aspecto")
    "armadura" -> Idioma.t("Armadura")
    "combate" -> Idioma.t("Estilos de combate")
    "habilidades" -> Idioma.t("Habilidades")
    else -> Idioma.t("Crear personaje")
}

/**
 * A null state gives no subtitle; otherwise it summarises earlier picks. With raza "enano" and a
 * blank profesion, later steps show only "enano" translated, and with both blank the join is empty
 * and becomes null.
 */
private fun subtituloDePaso(paso: String?, creacion: EstadoCreacion?): String? {
    val b = creacion?.borrador ?: return null
    return when (paso) {
        "senda" -> b.raza.takeIf { it.isNotBlank() }?.let { "${Idioma.t("Eres")} ${Idioma.t(it)}" }
        "profesion" -> b.senda.takeIf { it.isNotBlank() }?.let(Idioma::t)
        "atributos", "talentos", "aspecto", "armadura", "combate", "habilidades" ->
            listOf(b.raza, b.profesion).filter { it.isNotBlank() }
                .joinToString(" · ") { Idioma.t(it) }.takeIf { it.isNotBlank() }
        else -> null
    }
}

/**
 * Only the habilidades step gets a badge. It counts free blocks by subtracting the local change
 * from the server's free count, for example libres 5, recorded sum 3 and local sum 5 gives 5 − (5
 * − 3) = 3.
 */
@Composable
private fun insigniaDePaso(
    paso: String?,
    creacion: EstadoCreacion?,
    bloquesLocales: Map<String, Int>?,
): (@Composable () -> Unit)? {
    if (paso != "habilidades") return null
    val h = creacion?.habilidades ?: return null
    // With no local map the two sums are equal, so the badge shows the server's libres unchanged.
    val siendoRepartido = (bloquesLocales ?: creacion.borrador.bloques).values.sum()
    val yaRegistrado = creacion.borrador.bloques.values.sum()
    // Clamped so that over-spending locally, such as a local sum of 9 against a recorded sum of 3
    // with libres 5, shows 0 rather than −1.
    val libres = (h.libres - (siendoRepartido - yaRegistrado)).coerceAtLeast(0)
    return {
        InsigniaCreacion(libres.toString(), Idioma.t("bloques"), libres > 0)
    }
}

/**
 * Texto para los pasos que el asistente todavía no tiene.
 */
@Composable
private fun PasoTodaviaNoImplementado(paso: String) {
    // Shown for any step id this screen does not handle, so the wizard stops gracefully on steps
    // it does not yet know.
    val tema = SelteNo.colores
    val tipografia = SelteNo.tipos
    Text(
        text = Idioma.t(
            "Hasta aquí llega el asistente por ahora. Tu personaje queda guardado y podrás seguir " +
                "cuando esté el siguiente paso.",
        ),
        color = tema.texto,
        style = tipografia.cuerpo,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
    // A blank id from the server means there is no step to name, so only the general message is
    // shown.
    if (paso.isNotBlank()) {
        Text(
            text = Idioma.t("Siguiente paso") + ": " + Idioma.t(paso),
            color = tema.textoSecundario,
            style = tipografia.cuerpoPequeno,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Cuando el eco de un paso no trae los datos que ese paso pide.
 */
@Composable
private fun TextoDePasoSinDatos() {
    // Used by every step whose data block came back null, so the user sees why the step is empty.
    val tema = SelteNo.colores
    Text(
        text = Idioma.t("El servidor no ha mandado los datos de este paso."),
        color = tema.textoSecundario,
        style = SelteNo.tipos.cuerpo,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
}

// ── Diálogos ──

@Composable
private fun DialogoDescartar(
    alConfirmar: () -> Unit,
    alCerrar: () -> Unit,
) {
    // Confirming calls alConfirmar, which deletes the in-progress character and leaves; dismissing
    // only closes the dialog.
    val tema = SelteNo.colores
    val tipografia = SelteNo.tipos
    AlertDialog(
        onDismissRequest = alCerrar,
        title = {
            Text(Idioma.t("¿Descartar el personaje?"), color = tema.brillo, style = tipografia.subtitulo)
        },
        text = {
            Text(
                Idioma.t(
                    "Si sales ahora, este personaje a medias se borra y la próxima vez empezarás de cero.",
                ),
                color = tema.texto,
                style = tipografia.cuerpo,
            )
        },
        confirmButton = {
            TextButton(onClick = alConfirmar) {
                Text(Idioma.t("Descartar"), color = tema.acento)
            }
        },
        dismissButton = {
            TextButton(onClick = alCerrar) {
                Text(Idioma.t("Seguir creando"), color = tema.textoSecundario)
            }
        },
        containerColor = tema.superficie,
    )
}

/**
 * destino arrives already translated from tituloDePaso, so it goes into the title without another
 * Idioma.t call.
 */
@Composable
private fun DialogoRetroceder(
    destino: String,
    alConfirmar: () -> Unit,
    alCerrar: () -> Unit,
) {
    val tema = SelteNo.colores
    val tipografia = SelteNo.tipos
    // Confirming triggers ApiPersonajes.atras through pedir; the server then leaves that step and
    // every later one unanswered.
    AlertDialog(
        onDismissRequest = alCerrar,
        title = {
            Text("${Idioma.t("¿Volver a")} $destino?", color = tema.brillo, style = tipografia.subtitulo)
        },
        text = {
            Text(
                Idioma.t(
                    "Ese paso y todo lo que hiciste después quedan sin contestar, y hay que volver a elegirlo.",
                ),
                color = tema.texto,
                style = tipografia.cuerpo,
            )
        },
        confirmButton = {
            TextButton(onClick = alConfirmar) {
                Text(Idioma.t("Volver"), color = tema.brillo)
            }
        },
        dismissButton = {
            TextButton(onClick = alCerrar) {
                Text(Idioma.t("Quedarme aquí"), color = tema.textoSecundario)
            }
        },
        containerColor = tema.superficie,
    )
}

// ── Resultados ──

/** Aplica el resultado de una llamada y da por terminado el trabajo en curso. */
private fun aplicarResultado(
    setCreacion: (EstadoCreacion?) -> Unit,
    setAviso: (String?) -> Unit,
    setEsError: (Boolean) -> Unit,
    setTrabajando: (Boolean) -> Unit,
    red: ResultadoRed<EstadoCreacion>,
) {
    // On success the whole state is replaced and the notice cleared; on failure the previous state
    // stays and only the notice and error flag change.
    when (red) {
        is ResultadoRed.Exito -> {
            setCreacion(red.valor)
            setAviso(null)
            setEsError(false)
        }
        is ResultadoRed.Fallo -> {
            // The server's detail text takes priority over the generic message for the failure.
            setAviso(red.conDetalle())
            setEsError(true)
        }
    }
    // Runs after both branches, so the busy flag can never stay set once a result has been
    // applied.
    setTrabajando(false)
}

/** Como [aplicarResultado], pero sin tocar el indicador de trabajo. */
private fun aplicarResultadoSilencioso(
    setCreacion: (EstadoCreacion?) -> Unit,
    setAviso: (String?) -> Unit,
    setEsError: (Boolean) -> Unit,
    red: ResultadoRed<EstadoCreacion>,
) {
    // Same handling without the busy flag, because the debounced sends never set it and must not
    // clear one that pedir has set.
    when (red) {
        is ResultadoRed.Exito -> {
            setCreacion(red.valor)
            setAviso(null)
            setEsError(false)
        }
        is ResultadoRed.Fallo -> {
            setAviso(red.conDetalle())
            setEsError(true)
        }
    }
}

/**
 * Falls back to the generic message when the failure carries no detail.
 */
private fun ResultadoRed.Fallo.conDetalle(): String = this.detalle ?: this.mensaje()

// ── Salida ──

private fun descartarYSalir(
    alVolver: () -> Unit,
    scope: CoroutineScope,
    creacion: EstadoCreacion?,
    setTrabajando: (Boolean) -> Unit,
) {
    // Token and id are read when the user confirms, so a state that never loaded skips the server
    // call.
    val token = Sesion.token
    val id = creacion?.id
    // With nothing to delete, the screen is left immediately without showing the busy flag.
    if (token == null || id == null) { alVolver(); return }
    setTrabajando(true)
    // The busy flag stays set until navigation happens; borrar's result is not checked before
    // leaving.
    scope.launch {
        ApiPersonajes.borrar(token, id)
        // Called inside the coroutine after the delete returns, so the previous screen appears
        // only once the server call has finished.
        alVolver()
    }
}
