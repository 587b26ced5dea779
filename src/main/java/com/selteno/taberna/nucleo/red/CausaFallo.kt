package com.selteno.taberna.nucleo.red

/** Por qué falló una llamada al servidor: no es lo mismo "no hay Wi-Fi" que "te has equivocado de código". */
enum class CausaFallo {
    SIN_CONEXION,          // el móvil ni siquiera tiene conexión
    SERVIDOR_NO_RESPONDE,  // hay red, pero el servidor no contesta
    CREDENCIALES,
    NO_CONFIRMADO,
    EMAIL_YA_REGISTRADO,
    EMAIL_INVALIDO,
    PASSWORD_VACIA,
    CODIGO_INVALIDO,
    SESION_CADUCADA,
    SIN_PERMISO,
    NO_ENCONTRADO,
    /** La versión del móvil y la del servidor no son compatibles. */
    VERSION_INCOMPATIBLE,
    /**
     * Catch-all for any failure that matches none of the causes above.
     */
    DESCONOCIDO,
}
