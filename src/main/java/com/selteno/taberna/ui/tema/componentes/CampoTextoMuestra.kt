/*
 * Preview that stacks three CampoTexto calls in a padded column: a plain field, one with
 * esPassword set, and one given an error message.
 */
package com.selteno.taberna.ui.tema.componentes

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

/** Muestra los estados del campo. */
@Preview(showBackground = true, backgroundColor = 0xFF0B0B12)
@Composable
fun CampoTextoMuestra() {
    Column(modifier = Modifier.padding(16.dp)) {
        // The second argument is an empty lambda, and each value is a fixed string, so the shown
        // text stays unchanged.
        CampoTexto("usuario@correo.example", {}, "Correo")
        CampoTexto("secreto", {}, "Contraseña", esPassword = true)
        CampoTexto("no-vale", {}, "Correo", error = "Ese correo no es válido.")
    }
}
