package com.selteno.taberna.ui.cuenta

/** Los dos pasos de la pantalla de cuenta. */
enum class Paso { PEDIR_CODIGO, FIJAR_PASSWORD }
