package com.selteno.taberna.nucleo.red

/** Resumen de un personaje. */
data class ResumenPersonaje(
    val id: String,
    val nombre: String,
    val raza: String,
    val senda: String,
    val profesion: String,
    val nivel: Int,
    val terminado: Boolean,
    val paso: String,
    val retrato: String,
)
