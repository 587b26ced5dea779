@file:JvmName("ClienteHttpKt")

package com.selteno.taberna.nucleo.red

/**
 * Direcciones del servidor: EXTERNA para acceder desde fuera de casa,
 * LOCAL para la red de casa.
 */
const val BASE_EXTERNA = "http://taberna-servidor.example:8094"
const val BASE_LOCAL = "http://192.168.1.137:8094"

private const val ESPERA_LOCAL_MS = 6_000
private const val ESPERA_EXTERNA_MS = 4_000
