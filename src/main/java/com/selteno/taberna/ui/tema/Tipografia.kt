package com.selteno.taberna.ui.tema

import androidx.compose.material3.Typography
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.selteno.taberna.R

// Familias incluidas como recursos en res/font:
//   • Cinzel      → información / jerarquía: títulos, subtítulos, etiquetas, botones.
//   • EB Garamond → prosa: solo en los estilos de cuerpo (Cuerpo/CuerpoPequeno).
private val Cinzel = FontFamily(
    Font(R.font.cinzel_regular, FontWeight.Normal),
    Font(R.font.cinzel_bold, FontWeight.Bold),
)
/**
 * The italic face is registered only for Garamond; italic Cinzel text would be synthesized, since
 * no italic Cinzel font is listed.
 */
private val Garamond = FontFamily(
    Font(R.font.eb_garamond_regular, FontWeight.Normal),
    Font(R.font.eb_garamond_italic, FontWeight.Normal, FontStyle.Italic),
    Font(R.font.eb_garamond_bold, FontWeight.Bold),
)

/**
 * Escala "Forja": Cinzel = información/jerarquía (títulos, subtítulos, botones, etiquetas).
 * EB Garamond = prosa (solo los estilos de cuerpo). Tamaños en sp.
 */
val EscalaForja = EscalaSelteNo(
    display        = TextStyle(fontSize = 36.sp, fontWeight = FontWeight.Bold, fontFamily = Cinzel, letterSpacing = 3.sp, lineHeight = 44.sp),
    titulo         = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold, fontFamily = Cinzel, letterSpacing = 1.5.sp, lineHeight = 30.sp),
    subtitulo      = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Normal, fontFamily = Cinzel, letterSpacing = 1.2.sp, lineHeight = 24.sp),
    // Cuerpo y cuerpo pequeño: los únicos estilos en Garamond.
    cuerpo         = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.Normal, fontFamily = Garamond, letterSpacing = 0.15.sp, lineHeight = 26.sp),
    cuerpoPequeno  = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal, fontFamily = Garamond, letterSpacing = 0.15.sp, lineHeight = 20.sp),
    // La etiqueta en Cinzel, con letterSpacing 1.6.sp y lineHeight 16.sp.
    etiqueta       = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Normal, fontFamily = Cinzel, letterSpacing = 1.6.sp, lineHeight = 16.sp),
    boton          = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = Cinzel, letterSpacing = 2.5.sp, lineHeight = 20.sp),
    cifra          = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = Cinzel, letterSpacing = 0.5.sp, lineHeight = 24.sp),
)

/** Los estilos de texto de la app, por su papel. */
data class EscalaSelteNo(
    val display: TextStyle,
    val titulo: TextStyle,
    val subtitulo: TextStyle,
    val cuerpo: TextStyle,
    val cuerpoPequeno: TextStyle,
    val etiqueta: TextStyle,
    val boton: TextStyle,
    val cifra: TextStyle,
)

/**
 * Static local: changing the provided scale recomposes the whole subtree, acceptable because the
 * scale is set once at the root. The default equals what TemaSelteNo provides, so reads outside
 * the theme still get Forja.
 */
val LocalTipos = staticCompositionLocalOf { EscalaForja }

/** Mapea la escala propia a las plazas que usa Material 3 para que el resto reciba la voz Forja. */
fun tipografiaMaterial(escala: EscalaSelteNo) = Typography(
    displayLarge  = escala.display,
    displayMedium = escala.titulo,
    headlineLarge = escala.titulo,
    headlineMedium = escala.subtitulo,
    titleLarge    = escala.subtitulo,
    titleMedium   = escala.boton,
    bodyLarge     = escala.cuerpo,
    bodyMedium    = escala.cuerpo,
    bodySmall     = escala.cuerpoPequeno,
    labelLarge    = escala.boton,
    labelMedium   = escala.etiqueta,
    labelSmall    = escala.etiqueta,
)
