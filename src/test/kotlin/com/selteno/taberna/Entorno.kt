package com.selteno.taberna

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.runtime.MutableState
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.core.app.ActivityScenario
import com.selteno.sustituto.ServidorSustituto
import com.selteno.taberna.nucleo.Ajustes
import com.selteno.taberna.nucleo.Idioma
import com.selteno.taberna.nucleo.Sesion
import com.selteno.taberna.nucleo.red.ApiCuentas
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * Lo común de las pruebas y del arranque: el sustituto del servidor (uno por JVM, con las dos
 * direcciones de la app apuntando a él), el estado de la app limpio antes de cada arranque,
 * y capturas de pantalla.
 */
object Entorno {

    const val SUPERUSUARIO = "admin@taberna.example"

    private var enMarcha: ServidorSustituto? = null

    /**
     * The stub starts on first read, once per JVM. The superuser property is set before it is
     * built, and both base properties are set after, since they need its url.
     */
    val servidor: ServidorSustituto
        get() = enMarcha ?: run {
            System.setProperty("taberna.sustituto.superusuarios", SUPERUSUARIO)
            ServidorSustituto().also {
                System.setProperty("taberna.base.externa", it.url)
                System.setProperty("taberna.base.local", it.url)
                enMarcha = it
            }
        }

    /** Con el puerto del servidor cerrado durante [bloque]; luego vuelve uno nuevo al mismo puerto. */
    fun conServidorApagado(bloque: () -> Unit) {
        // This is the text after the url's last colon, so a url ending in :8080 gives 8080.
        val puerto = servidor.url.substringAfterLast(':').toInt()
        servidor.parar()
        try {
            bloque()
        } finally {
            // Running this in finally means a failing bloque still leaves a server on that port.
            // The base properties are not rewritten and keep pointing at that port.
            enMarcha = ServidorSustituto(puerto)
        }
    }

    /**
     * Con el puerto en manos de uno lento durante [bloque]: cada petición queda a medias hasta que
     * [bloque] llama a soltar, que contesta una con un 503.
     */
    fun conServidorLento(bloque: (soltar: () -> Unit) -> Unit) = conServidorApagado {
        // The semaphore starts with no permits, so every handler blocks in acquire. Each soltar
        // frees one waiting request, or the next one to arrive.
        val puerta = Semaphore(0)
        // servidor here is still the stopped stub, since enMarcha is not cleared, so its url gives
        // the port to bind.
        val lento = HttpServer.create(InetSocketAddress("127.0.0.1", servidor.url.substringAfterLast(':').toInt()), 0)
        lento.createContext("/") { intercambio ->
            puerta.acquire()
            // A length of -1 sends the 503 with no body.
            intercambio.sendResponseHeaders(503, -1)
            intercambio.close()
        }
        // Daemon threads from a cached pool let several requests wait at once without keeping the
        // JVM alive.
        lento.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        lento.start()
        try {
            bloque { puerta.release() }
        } finally {
            // stop(0) does not wait for handlers still blocked. conServidorApagado then starts a
            // stub on the same port.
            lento.stop(0)
        }
    }

    /** Olvida lo que los objetos de la app guardan en memoria, como si el proceso naciera de nuevo. */
    fun reiniciarProceso() {
        // The field is set by name through reflection. If any of the three objects lacks a field
        // named preferencias, getDeclaredField throws NoSuchFieldException.
        for (objeto in listOf(Idioma, Sesion, Ajustes)) {
            objeto.javaClass.getDeclaredField("preferencias").apply { isAccessible = true }.set(objeto, null)
        }
        // usuario is a delegated property, so its backing field is usuario$delegate and holds a
        // MutableState. Setting that state to null also notifies anything reading it.
        @Suppress("UNCHECKED_CAST")
        (Sesion.javaClass.getDeclaredField("usuario\$delegate").apply { isAccessible = true }.get(Sesion)
            as MutableState<Any?>).value = null
    }

    private var abierta: ActivityScenario<MainActivity>? = null

    /** Arranca MainActivity con el servidor en marcha, en un sistema con ese idioma; cierra antes la anterior. */
    fun arrancar(idioma: Locale = Locale("es", "ES")): ActivityScenario<MainActivity> {
        // Reading servidor here guarantees the stub and its properties exist before the activity
        // launches.
        servidor
        // The previous activity is closed before the objects are cleared and before the new one
        // launches. The locale is set before launch.
        cerrar()
        Locale.setDefault(idioma)
        reiniciarProceso()
        return ActivityScenario.launch(MainActivity::class.java).also { abierta = it }
    }

    /** Cierra la actividad que dejó abierta el último [arrancar]; cada prueba lo llama al acabar. */
    fun cerrar() {
        abierta?.close()
        abierta = null
    }

    /** Una cuenta confirmada en el servidor, lista para entrar. */
    fun cuentaConfirmada(email: String, password: String = "secreta1") = runBlocking {
        servidor
        ApiCuentas.registrar(email, password)
        // getValue throws NoSuchElementException if the stub has no code for that address.
        ApiCuentas.confirmar(email, servidor.buzon.getValue(email))
    }

    fun ComposeTestRule.esperarTexto(texto: String, tiempo: Long = 15_000) {
        try {
            // On timeout, a ComposeTimeoutException is rethrown as an AssertionError that lists
            // every text on screen.
            waitUntil(tiempo) { onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty() }
        } catch (e: ComposeTimeoutException) {
            throw AssertionError("No aparece «$texto»; en pantalla: ${textos()}", e)
        }
    }

    fun ComposeTestRule.pulsar(texto: String) {
        esperarTexto(texto)
        // Mientras la app espera al servidor sus botones están desactivados y no atienden el toque.
        waitUntil(15_000) { onAllNodes(hasText(texto) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        // Taking the first enabled match skips any disabled node with the same text that comes
        // earlier.
        val nodo = onAllNodes(hasText(texto) and isEnabled())[0]
        try {
            nodo.performScrollTo()
        } catch (_: AssertionError) {
            // Sin nada que desplazar: ya está a la vista.
        }
        nodo.performClick()
    }

    /** Deja ese texto en el campo con esa etiqueta. */
    fun ComposeTestRule.escribir(etiqueta: String, valor: String) {
        esperarTexto(etiqueta)
        // Only nodes that accept text are matched, so a plain Text with the same words is never
        // picked.
        onAllNodes(hasSetTextAction() and hasText(etiqueta))[0].performTextReplacement(valor)
    }

    /** Entra con esa cuenta desde la pantalla de arranque y espera el menú. */
    fun ComposeTestRule.entrar(email: String, password: String = "secreta1") {
        pulsar("ENTRAR")
        escribir("Correo", email)
        escribir("Contraseña", password)
        // This taps without waiting for an enabled node, and PERSONAJES then confirms the login.
        onAllNodesWithText("ENTRAR")[0].performClick()
        esperarTexto("PERSONAJES")
    }

    /**
     * This collects every Text value from each root downward, in tree order. Editable field
     * contents are not included.
     */
    fun SemanticsNodeInteractionsProvider.textos(): List<String> =
        onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().flatMap { raiz ->
            fun recorrer(n: androidx.compose.ui.semantics.SemanticsNode): List<String> =
                n.config.getOrElseNullable(androidx.compose.ui.semantics.SemanticsProperties.Text) { null }
                    .orEmpty().map { it.text } + n.children.flatMap(::recorrer)
            recorrer(raiz)
        }

    /** Captura la ventana de la actividad con PixelCopy (captureToImage se cuelga bajo Robolectric). */
    fun capturar(escenario: ActivityScenario<MainActivity>, nombre: String): File {
        var bitmap: Bitmap? = null
        escenario.onActivity { actividad ->
            val vista = actividad.window.decorView
            // The bitmap is sized to the decor view, which must already be laid out, because a
            // zero size makes createBitmap throw.
            val b = Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888)
            var resultado = -1
            // PixelCopy reports through the main-looper handler, and the idle that follows runs
            // that callback, so resultado is set before the check.
            PixelCopy.request(actividad.window, Rect(0, 0, vista.width, vista.height), b, { resultado = it }, Handler(Looper.getMainLooper()))
            shadowOf(Looper.getMainLooper()).idle()
            check(resultado == PixelCopy.SUCCESS) { "PixelCopy: $resultado" }
            bitmap = b
        }
        // The screenshot.dir system property overrides the folder. mkdirs leaves an existing
        // folder alone.
        val carpeta = File(System.getProperty("screenshot.dir") ?: "target/screenshots").apply { mkdirs() }
        // PNG is lossless, so the quality of 100 has no effect.
        return File(carpeta, nombre).also { f -> f.outputStream().use { bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }
}
