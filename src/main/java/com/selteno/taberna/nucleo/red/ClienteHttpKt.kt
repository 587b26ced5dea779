@file:JvmName("ClienteHttpKt")

package com.selteno.taberna.nucleo.red

/**
 * Direcciones del servidor: EXTERNA para acceder desde fuera de casa,
 * LOCAL para la red de casa. Cada una se puede cambiar con una propiedad del sistema
 * (`taberna.base.externa`, `taberna.base.local`).
 */
val BASE_EXTERNA: String = System.getProperty("taberna.base.externa") ?: "http://taberna-servidor.example:8094"
val BASE_LOCAL: String = System.getProperty("taberna.base.local") ?: "http://192.168.1.137:8094"

internal const val ESPERA_LOCAL_MS = 6_000
internal const val ESPERA_EXTERNA_MS = 4_000
