/*
 * Checks the rules behind the account flows. It covers how ApiCuentas turns server replies into
 * CausaFallo values and how a call with no server is told apart from one with no connection. It
 * also checks that a stored session survives a failed restore and that a pending account's short
 * date needs a time zone in its timestamp.
 */
package com.selteno.taberna

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import com.selteno.taberna.nucleo.Sesion
import com.selteno.taberna.nucleo.red.ApiCuentas
import com.selteno.taberna.nucleo.red.ApiCuentas.CuentaPendiente
import com.selteno.taberna.nucleo.red.CausaFallo
import com.selteno.taberna.nucleo.red.ClienteHttp
import com.selteno.taberna.nucleo.red.ResultadoRed
import com.selteno.taberna.nucleo.red.UsuarioSelteNo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Las reglas en que se apoyan los trabajos de cuentas. */
@RunWith(RobolectricTestRunner::class)
class ReglasCuentasTest {

    /**
     * If the call succeeded, the cast throws, and that fails the test.
     */
    private fun causa(resultado: ResultadoRed<*>) = (resultado as ResultadoRed.Fallo).causa

    @Test
    fun cadaRespuestaDelServidorSeTraduceASuCausa() = runBlocking {
        val servidor = Entorno.servidor
        // Registering first puts a code in the server's mailbox; the result is ignored.
        ApiCuentas.registrar("kiko@taberna.example", "secreta1")
        assertEquals(CausaFallo.PASSWORD_VACIA, causa(ApiCuentas.registrar("lola@taberna.example", "")))
        // Picks a code that cannot equal the mailed one: if the mailbox holds 000000, it sends
        // 111111, and otherwise it sends 000000.
        val malo = if (servidor.buzon["kiko@taberna.example"] == "000000") "111111" else "000000"
        assertEquals(CausaFallo.CODIGO_INVALIDO, causa(ApiCuentas.confirmar("kiko@taberna.example", malo)))
        assertEquals(CausaFallo.NO_ENCONTRADO, causa(ApiCuentas.confirmar("nadie@taberna.example", "123456")))

        Entorno.cuentaConfirmada("luis@taberna.example")
        val token = (ApiCuentas.entrar("luis@taberna.example", "secreta1") as ResultadoRed.Exito).valor.token
        // An ordinary confirmed account is refused the pending-accounts list.
        assertEquals(CausaFallo.SIN_PERMISO, causa(ApiCuentas.pendientes(token)))

        // Raising the minimum version makes sign-in fail. The finally block clears the property so
        // that later tests are not affected.
        System.setProperty("taberna.sustituto.versionMinima", "12")
        try {
            assertEquals(CausaFallo.VERSION_INCOMPATIBLE, causa(ApiCuentas.entrar("luis@taberna.example", "secreta1")))
        } finally {
            System.clearProperty("taberna.sustituto.versionMinima")
        }
    }

    @Test
    fun sinServidorElFalloDistingueSiHayConexionYLaSesionGuardadaSeConserva() {
        Entorno.servidor
        val contexto = ApplicationProvider.getApplicationContext<Context>()
        ClienteHttp.inicializar(contexto)
        Entorno.reiniciarProceso()
        Sesion.inicializar(contexto)
        // Opens a session with a stored token before the server goes down, so the test can check
        // what a failed restore does to it.
        Sesion.abrir("token-guardado", UsuarioSelteNo("1", "mara@taberna.example", true, false))
        val conectividad = contexto.getSystemService(ConnectivityManager::class.java)!!
        // The shadow reports an active network with internet capability, so a failed call is
        // blamed on the server and not on the connection.
        val conInternet = ShadowNetworkCapabilities.newInstance()
        shadowOf(conInternet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(conectividad).setNetworkCapabilities(conectividad.activeNetwork, conInternet)
        Entorno.conServidorApagado {
            runBlocking {
                assertEquals(CausaFallo.SERVIDOR_NO_RESPONDE, causa(ApiCuentas.entrar("mara@taberna.example", "x")))
                // The restore fails, yet the stored token is kept.
                assertFalse(Sesion.restaurar())
                assertEquals("token-guardado", Sesion.token)

                // With no active network, the same call gives SIN_CONEXION.
                shadowOf(conectividad).setActiveNetworkInfo(null)
                assertEquals(CausaFallo.SIN_CONEXION, causa(ApiCuentas.entrar("mara@taberna.example", "x")))
            }
        }
    }

    @Test
    fun laFechaDeUnaCuentaPendienteSoloSeLeeConZonaHoraria() {
        // A timestamp with a zone offset gives day/month/year hour:minute, and one without an
        // offset gives an empty string.
        assertEquals("13/12/2026 09:05", CuentaPendiente("1", "a@b.example", "2026-12-13T09:05:00+01:00").fechaCorta)
        assertEquals("", CuentaPendiente("1", "a@b.example", "2026-12-13T09:05:00").fechaCorta)
    }
}
