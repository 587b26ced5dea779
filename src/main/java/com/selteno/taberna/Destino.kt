package com.selteno.taberna

/**
 * Destinos navegables de la app.
 */
enum class Destino { ARRANQUE, LOGIN, REGISTRO, CONFIRMAR, RECUPERAR, MENU, PERSONAJES, CREAR_PERSONAJE, CARGAR_PERSONAJE, FICHA_PERSONAJE, SUPERUSER }
