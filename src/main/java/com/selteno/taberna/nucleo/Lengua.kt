package com.selteno.taberna.nucleo

/**
 * Los idiomas de la interfaz.
 *
 * [codigo] es el código ISO 639-1 de la lengua; [nombreNativo] va escrito *en* su
 * lengua, para que cada cual dé con la suya aunque no lea la activa.
 */
enum class Lengua(val codigo: String, val nombreNativo: String) {
    /**
     * The codes must stay unique and stable: they are stored in preferences and matched against
     * Locale.language on every start.
     */
    ESPANOL("es", "Español"),
    INGLES("en", "English"),
    ALEMAN("de", "Deutsch"),
    ITALIANO("it", "Italiano"),
    PORTUGUES("pt", "Português"),
    RUSO("ru", "Русский"),
    JAPONES("ja", "日本語"),
    CHINO("zh", "中文"),
    FRANCES("fr", "Français"),
}
