package com.selteno.taberna.nucleo.traducciones

/** Mapa **español → japonés** del motor de traducción. */
val TRADUCCIONES_JAPONES: Map<String, String> = emptyMap()
