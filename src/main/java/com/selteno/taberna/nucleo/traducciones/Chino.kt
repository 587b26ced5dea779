package com.selteno.taberna.nucleo.traducciones

/** Mapa **español → chino** del motor de traducción. */
val TRADUCCIONES_CHINO: Map<String, String> = emptyMap()
