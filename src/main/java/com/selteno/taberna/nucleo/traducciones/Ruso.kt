package com.selteno.taberna.nucleo.traducciones

/** Mapa **español → ruso** del motor de traducción. */
val TRADUCCIONES_RUSO: Map<String, String> = emptyMap()
