package com.selteno.taberna.nucleo.traducciones

/** Mapa **español → alemán** del motor de traducción. */
val TRADUCCIONES_ALEMAN: Map<String, String> = emptyMap()
