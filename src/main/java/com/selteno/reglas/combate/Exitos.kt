package com.selteno.reglas.combate

/**
 * Convierte los aciertos de un ataque en **éxitos netos**.
 *
 * Los **éxitos** se obtienen restándole a los aciertos del atacante los aciertos
 * de la defensa.
 *
 * Los éxitos no bajan de cero: una defensa con más aciertos que el ataque
 * simplemente no deja éxitos.
 *
 * @param aciertosDeAtaque aciertos del atacante. No negativo.
 * @param aciertosDeDefensa aciertos de la defensa. No negativo.
 * @return los éxitos netos del ataque, siempre **no negativos**.
 * @throws IllegalArgumentException si alguno de los dos aciertos es negativo.
 */
fun calcularExitos(aciertosDeAtaque: Int, aciertosDeDefensa: Int): Int {
    // Negative input is rejected up front rather than clamped, so a bad roll fails loudly.
    require(aciertosDeAtaque >= 0) { "Los aciertos de ataque no pueden ser negativos: $aciertosDeAtaque" }
    require(aciertosDeDefensa >= 0) { "Los aciertos de defensa no pueden ser negativos: $aciertosDeDefensa" }
    // Subtraction cannot overflow because both values are non-negative. Clamping turns a stronger
    // defence into zero, for example 2 attack and 5 defence gives 0, while 5 and 2 gives 3.
    return (aciertosDeAtaque - aciertosDeDefensa).coerceAtLeast(0)
}
