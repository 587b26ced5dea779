package com.selteno.taberna.nucleo.red

import java.io.IOException

/** Error de red; [sinConexion] indica si faltaba la conexión. */
class FalloDeRed(val sinConexion: Boolean, mensaje: String) : IOException(mensaje)
