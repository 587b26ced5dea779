/*
 * The result is the first count minus the second, clamped at zero. A negative value in either
 * argument throws IllegalArgumentException.
 */
package com.selteno.reglas.combate

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ExitosTest {

    @Test
    fun losExitosSonLaDiferenciaYNoBajanDeCero() {
        assertEquals(3, calcularExitos(5, 2))
        assertEquals(0, calcularExitos(2, 5))
    }

    @Test
    fun rechazaAciertosNegativos() {
        assertThrows(IllegalArgumentException::class.java) { calcularExitos(-1, 0) }
        assertThrows(IllegalArgumentException::class.java) { calcularExitos(0, -1) }
    }
}
