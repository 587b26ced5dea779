package com.selteno.taberna.nucleo.traducciones

/** Mapa **español → italiano** del motor de traducción. */
val TRADUCCIONES_ITALIANO: Map<String, String> = emptyMap()
