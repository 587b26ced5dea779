/*
 * Draws a single-line outlined text input styled from the SelteNo theme. It can mask its value as
 * a password and can show an error line beneath it. The caller owns the text: each keystroke goes
 * out through alCambiar, and the field shows only what comes back in valor. The only internal
 * state is whether a password is revealed, which drives both the visual transformation and the
 * label of the trailing button. A preview renders four variants inside TemaSelteNo.
 */
package com.selteno.taberna.ui.tema.componentes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.selteno.taberna.nucleo.Idioma
import com.selteno.taberna.ui.tema.ColoresSelteNo
import com.selteno.taberna.ui.tema.EscalaSelteNo
import com.selteno.taberna.ui.tema.SelteNo
import com.selteno.taberna.ui.tema.TemaSelteNo
import com.selteno.taberna.ui.tema.formaBoton

// Campo de texto del tema: etiqueta y valor con la tipografía de SelteNo, borde de ornamento al foco
// y, en contraseñas, un botón para ver u ocultar el valor.
@Composable
fun CampoTexto(
    valor: String,
    alCambiar: (String) -> Unit,
    etiqueta: String,
    modifier: Modifier = Modifier,
    habilitado: Boolean = true,
    esPassword: Boolean = false,
    tipoTeclado: KeyboardType = KeyboardType.Text,
    accionTeclado: ImeAction = ImeAction.Next,
    alPulsarAccion: (() -> Unit)? = null,
    error: String? = null
) {
    // Colours and text styles are read from SelteNo on each recomposition, and every colour slot
    // and style below draws on these two values.
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    // Starts hidden and lives only while this call stays in composition; it is independent of
    // valor, so typing never re-hides a revealed password.
    var mostrarPassword by remember { mutableStateOf(false) }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // With singleLine set the field never grows vertically, and isError turns on for any
        // non-null error, including an empty string.
        OutlinedTextField(
            value = valor,
            onValueChange = alCambiar,
            enabled = habilitado,
            label = {
                Text(etiqueta, style = tipos.etiqueta)
            },
            singleLine = true,
            textStyle = tipos.cuerpo,
            isError = error != null,
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.None,
                keyboardType = tipoTeclado,
                imeAction = accionTeclado,
                autoCorrectEnabled = false
            ),
            keyboardActions = KeyboardActions(
                // Done, Go o Next disparan la acción.
                onNext = { alPulsarAccion?.invoke() },
                onGo = { alPulsarAccion?.invoke() },
                onDone = { alPulsarAccion?.invoke() }
            ),
            visualTransformation = if (esPassword && !mostrarPassword) {
                // Masking needs both conditions; because the toggle button exists only for
                // passwords, a plain field always gets None.
                PasswordVisualTransformation()
            } else {
                VisualTransformation.None
            },
            trailingIcon = if (esPassword) {
                {
                    // Each tap inverts mostrarPassword, which recomposes the field so the
                    // transformation above and this button's label switch together.
                    TextButton(
                        onClick = {
                            mostrarPassword = !mostrarPassword
                        }
                    ) {
                        Text(
                            if (mostrarPassword) {
                                // The label names the action the next tap will take: "ocultar"
                                // while revealed and "ver" while masked, with both strings looked
                                // up by key through Idioma.t.
                                Idioma.t("ocultar")
                            } else {
                                Idioma.t("ver")
                            },
                            color = colores.ornamento,
                            style = tipos.etiqueta
                        )
                    }
                }
            } else {
                // A null slot means no trailing area is laid out, so non-password fields use the
                // full width for text.
                null
            },
            shape = formaBoton,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = colores.texto,
                unfocusedTextColor = colores.texto,
                disabledTextColor = colores.textoInactivo,
                cursorColor = colores.brillo,
                focusedBorderColor = colores.ornamento,
                unfocusedBorderColor = colores.separador,
                disabledBorderColor = colores.textoInactivo,
                errorBorderColor = colores.acento,
                focusedLabelColor = colores.brillo,
                unfocusedLabelColor = colores.textoSecundario,
                errorLabelColor = colores.acento,
                focusedContainerColor = colores.superficie.copy(alpha = 0.55f),
                unfocusedContainerColor = colores.superficie.copy(alpha = 0.35f),
                disabledContainerColor = colores.superficie.copy(alpha = 0.35f),
                errorContainerColor = colores.superficie.copy(alpha = 0.55f)
            ),
            modifier = Modifier.fillMaxWidth()
        )

        // Shown only when error is non-null; it sits under the field with a 4 dp inset and reuses
        // the acento colour of the error border and label.
        if (error != null) {
            Text(
                text = error,
                color = colores.acento,
                style = tipos.cuerpoPequeno,
                modifier = Modifier.padding(start = 4.dp, top = 4.dp)
            )
        }
    }
}

/**
 * Preview only; the empty alCambiar lambdas discard input, so every field keeps its fixed sample
 * text.
 */
@Preview(name = "Campos", showBackground = true, backgroundColor = 0xFF0B0805)
@Composable
private fun VistaPreviaCampos() {
    TemaSelteNo {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            modifier = Modifier.padding(24.dp)
        ) {
            // A plain text field with the default Next action and no alPulsarAccion, so pressing
            // Next reaches no caller code.
            CampoTexto(
                valor = "compañía empedrada",
                alCambiar = {},
                etiqueta = "Título de la partida"
            )
            CampoTexto(
                valor = "duende.erudito",
                alCambiar = {},
                etiqueta = "Correo o usuario"
            )
            // Password variant: it starts masked with a "ver" button, and Done is its IME action.
            CampoTexto(
                valor = "clave-secreta",
                alCambiar = {},
                etiqueta = "Contraseña",
                esPassword = true,
                accionTeclado = ImeAction.Done
            )
            // Numeric keyboard plus an error message, showing the acento border and the hint line
            // below the field.
            CampoTexto(
                valor = "no cabe ahí",
                alCambiar = {},
                etiqueta = "Máximo",
                tipoTeclado = KeyboardType.Number,
                error = "entre 0 y 5"
            )
        }
    }
}
