package com.selteno.taberna.ui.tema

import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/*
 * Tema de la app: esquema Material 3 (colores, tipografía, formas) construido
 * a partir de los tokens de ColoresSelteNo / EscalaSelteNo.
 */

// Geometría poligonal compartida: esquinas cortadas para botones y paneles.
val formaBoton  = CutCornerShape(6.dp)
/**
 * Medium, large and extraLarge all map to this shape, so changing it reshapes every Material
 * panel, card and dialog.
 */
val formaPanel  = CutCornerShape(10.dp)
val formaBarra  = RoundedCornerShape(2.dp)

/**
 * extraSmall stays rounded at 2.dp, matching formaBarra, while every larger slot uses cut corners.
 */
private val FormasSelteNo = Shapes(
    extraSmall = RoundedCornerShape(2.dp),
    small      = formaBoton,
    medium     = formaPanel,
    large      = formaPanel,
    extraLarge = formaPanel,
)

/**
 * Provides the custom tokens first, then wraps MaterialTheme inside so Material components and
 * SelteNo accessors see the same palette and scale.
 */
@Composable
fun TemaSelteNo(content: @Composable () -> Unit) {
    // Always the forge palette; the scheme is built with darkColorScheme, so no light variant
    // exists here.
    val c = coloresForja
    val esquema = darkColorScheme(
        primary = c.ornamento,
        onPrimary = c.fondo,
        primaryContainer = c.superficieAlta,
        onPrimaryContainer = c.texto,
        inversePrimary = c.ornamento,

        secondary = c.puntosDeMagia,
        onSecondary = c.texto,
        secondaryContainer = c.superficieAlta,
        onSecondaryContainer = c.texto,

        tertiary = c.brillo,
        onTertiary = c.fondo,

        background = c.fondo,
        onBackground = c.texto,
        surface = c.superficie,
        onSurface = c.texto,
        surfaceVariant = c.superficieAlta,
        onSurfaceVariant = c.textoSecundario,
        surfaceTint = Color.Transparent,
        inverseSurface = c.texto,
        inverseOnSurface = c.fondo,

        error = c.acento,
        onError = c.texto,
        errorContainer = c.pifia,
        onErrorContainer = c.texto,

        outline = c.separador,
        outlineVariant = c.separador,
        scrim = c.velo,

        surfaceBright = c.superficieAlta,
        surfaceDim = c.fondo,
        surfaceContainer = c.superficie,
        surfaceContainerHigh = c.superficieAlta,
        surfaceContainerHighest = c.superficieAlta,
        surfaceContainerLow = c.superficie,
        surfaceContainerLowest = c.fondo,
    )

    // Provided values must match what MaterialTheme receives below; EscalaForja is passed both
    // here and to tipografiaMaterial, so changing one without the other splits the app's
    // typography.
    CompositionLocalProvider(
        localColores provides c,
        LocalTipos provides EscalaForja,
    ) {
        // The content lambda runs inside both providers, so Material text styles and
        // SelteNo.tipos resolve to the same sizes.
        MaterialTheme(
            colorScheme = esquema,
            shapes = FormasSelteNo,
            typography = tipografiaMaterial(EscalaForja),
            content = content,
        )
    }
}
