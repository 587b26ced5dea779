package com.selteno.taberna.nucleo.red

import org.json.JSONObject

/**
 * Usuario de una instalación de SelteNo: `id`, `email`, `confirmado` y
 * `superusuario`. No hay un nombre aparte, así que el nombre de a pie es la
 * parte local del email.
 */
data class UsuarioSelteNo(
    val id: String,
    /** Email del usuario: el «nombre» identificable. */
    val email: String,
    /** Si ya confirmó el email: distingue confirmado de pendiente. */
    val confirmado: Boolean,
    /** Si es superusuario de su SelteNo. */
    val superusuario: Boolean,
) {
    /** El nombre de a pie sin email completo: la parte local del email. */
    val nombre: String get() = email.substringBefore('@')

    /**
     * Missing keys never throw: absent strings become empty and absent flags become false. A user
     * without "confirmado" therefore reads as pending, and one without "email" gets an empty
     * nombre.
     */
    companion object {
        /** Lee un usuario del JSON. */
        fun desdeJson(json: JSONObject): UsuarioSelteNo = UsuarioSelteNo(
            id = json.optString("id"),
            email = json.optString("email"),
            confirmado = json.optBoolean("confirmado"),
            superusuario = json.optBoolean("superusuario"),
        )
    }
}
