package com.selteno.taberna.nucleo.traducciones

/** Mapa **español → francés** del motor de traducción. */
val TRADUCCIONES_FRANCES: Map<String, String> = emptyMap()
