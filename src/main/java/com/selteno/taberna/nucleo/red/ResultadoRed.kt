package com.selteno.taberna.nucleo.red

/**
 * El resultado de una llamada de red: o llegó bien (el dato), o falló con su causa.
 */
sealed interface ResultadoRed<out T> {
    data class Exito<T>(val valor: T) : ResultadoRed<T>
    /**
     * Typed as Nothing so one failure value fits a result of any type.
     */
    data class Fallo(val causa: CausaFallo, val detalle: String? = null) : ResultadoRed<Nothing>
}
