/*
 * Groups the app's colours by interface role in one value type, defines one concrete palette and
 * exposes a composition local for reading it. A screen can be given another look by providing a
 * different ColoresSelteNo under that local instead of changing the components.
 */
package com.selteno.taberna.ui.tema

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** Los colores de la app, por su papel en la interfaz. */
data class ColoresSelteNo(
    val fondo: Color,
    val superficie: Color,
    val superficieAlta: Color,
    val texto: Color,
    val textoSecundario: Color,
    val textoInactivo: Color,
    val ornamento: Color,
    val brillo: Color,
    val acento: Color,
    val acentoMedio: Color,
    val separador: Color,
    val velo: Color,
    val pifia: Color,
    val puntosDeVida: Color,
    val pistaPuntosDeVida: Color,
    val puntosDeMagia: Color,
    val pistaPuntosDeMagia: Color,
)

/** Paleta "Forja": carbón y brasa, oro viejo en los adornos, rojo cálido para los errores. */
val coloresForja = ColoresSelteNo(
    fondo = Color(0xFF0B0805),
    superficie = Color(0xFF1B1410),
    superficieAlta = Color(0xFF2A1F18),
    texto = Color(0xFFF2E6D0),
    textoSecundario = Color(0xFFC9B79A),
    textoInactivo = Color(0xFF7D7060),
    ornamento = Color(0xFFB08D4A),
    brillo = Color(0xFFF5C542),
    acento = Color(0xFFE0533D),
    acentoMedio = Color(0xFF9E3A2B),
    separador = Color(0xFF4A3A2C),
    velo = Color(0xFF0B0805),
    pifia = Color(0xFF5C1A14),
    puntosDeVida = Color(0xFFC8402F),
    pistaPuntosDeVida = Color(0xFF3A1612),
    puntosDeMagia = Color(0xFF4A7FD1),
    pistaPuntosDeMagia = Color(0xFF16253D),
)

/**
 * Reading this outside any provider throws with this message rather than falling back to a default
 * palette. Being static, a change in the provided value recomposes everything under the provider,
 * not only its readers.
 */
val localColores = staticCompositionLocalOf<ColoresSelteNo> { error("Sin colores: falta TemaSelteNo") }
