package com.selteno.taberna.nucleo.red

import com.selteno.taberna.nucleo.Idioma

/**
 * Traducir un fallo a un mensaje que la persona pueda leer.
 *
 * Los mensajes viven en castellano y se traducen con `Idioma.t` al pintar.
 * Si la causa es desconocida se muestra el detalle del fallo cuando lo hay.
 */
fun ResultadoRed.Fallo.mensaje(): String = when (causa) {
    // The when has no else branch, so adding a value to CausaFallo stops this compiling until it
    // gets a message here.
    CausaFallo.SIN_CONEXION -> Idioma.t("No hay conexión. Comprueba la wifi o los datos.")
    CausaFallo.SERVIDOR_NO_RESPONDE -> Idioma.t("El servidor no responde. Comprueba que está en marcha.")
    CausaFallo.CREDENCIALES -> Idioma.t("Correo o contraseña incorrectos.")
    CausaFallo.NO_CONFIRMADO -> Idioma.t("Esta cuenta aún no está confirmada. Usa el código de 6 dígitos.")
    CausaFallo.EMAIL_YA_REGISTRADO -> Idioma.t("Ese correo ya tiene cuenta.")
    CausaFallo.EMAIL_INVALIDO -> Idioma.t("Ese correo no es válido.")
    CausaFallo.PASSWORD_VACIA -> Idioma.t("Escribe una contraseña.")
    CausaFallo.CODIGO_INVALIDO -> Idioma.t("El código es incorrecto o ha caducado.")
    CausaFallo.SESION_CADUCADA -> Idioma.t("La sesión ha caducado. Vuelve a entrar.")
    CausaFallo.SIN_PERMISO -> Idioma.t("Esta cuenta no tiene permiso para esto.")
    CausaFallo.NO_ENCONTRADO -> Idioma.t("No hay ninguna cuenta con ese correo.")
    CausaFallo.VERSION_INCOMPATIBLE -> Idioma.t("Esta versión de la app ya no vale. Descarga la última.")
    // Only the unknown cause shows the failure's own detail, untranslated; every other cause maps
    // to a fixed Spanish text passed through Idioma.t, so changing that wording must keep any
    // translation keys in step.
    CausaFallo.DESCONOCIDO -> detalle ?: Idioma.t("Algo ha ido mal. Inténtalo de nuevo.")
}
