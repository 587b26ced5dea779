package com.selteno.taberna

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.selteno.taberna.nucleo.Ajustes
import com.selteno.taberna.nucleo.Idioma
import com.selteno.taberna.nucleo.Sesion
import com.selteno.taberna.nucleo.red.ClienteHttp

/**
 * Actividad única. Idioma, sesión, ajustes y cliente HTTP se inicializan antes
 * del primer frame; en el primer arranque se fija la orientación vertical.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Language and session are read before setContent so the first composed frame already
        // shows the saved language and knows the stored token.
        Idioma.inicializar(this) // antes del primer frame, para nacer en el idioma guardado
        Sesion.inicializar(this) // antes del primer frame, con el token ya en mano
        Ajustes.inicializar(this)
        ClienteHttp.inicializar(this)
        // Only on a fresh start; after recreation the saved state is restored and the orientation
        // request is not repeated.
        if (savedInstanceState == null) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Edge-to-edge is enabled before setContent so the first frame is laid out behind the
        // system bars.
        enableEdgeToEdge()
        setContent { App() }
    }
}
