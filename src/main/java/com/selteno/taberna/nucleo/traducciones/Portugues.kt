package com.selteno.taberna.nucleo.traducciones

/** Mapa **español → portugués** del motor de traducción. */
val TRADUCCIONES_PORTUGUES: Map<String, String> = emptyMap()
