package com.selteno.taberna.nucleo

/**
 * Dirección de la web de descarga que la app abre fuera de sí.
 */
const val URL_WEB_DESCARGA = "https://descargas.example"
