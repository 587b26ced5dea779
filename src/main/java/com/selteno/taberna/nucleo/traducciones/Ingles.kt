package com.selteno.taberna.nucleo.traducciones

/** Mapa **español → inglés** del motor de traducción. */
val TRADUCCIONES_INGLES: Map<String, String> = emptyMap()
