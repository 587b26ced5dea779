package com.selteno.taberna.ui.personaje

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.selteno.taberna.nucleo.Idioma
import com.selteno.taberna.nucleo.red.Opcion
import com.selteno.taberna.ui.tema.SelteNo
import com.selteno.taberna.ui.tema.componentes.BotonSelteNo

/**
 * Paso de elección: un botón por cada opción, con su descripción debajo si la tiene.
 * Al pulsar uno se llama a [alElegir] con el valor de la opción.
 *
 * [habilitado] se pasa a cada botón para poder desactivarlos.
 */
@Composable
fun PasoEleccion(
    opciones: List<Opcion>,
    alElegir: (String) -> Unit,
    habilitado: Boolean,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        opciones.forEach { opcion ->
            // Callback cacheado por opción para no crear un lambda nuevo en cada composición.
            val onClick = remember(alElegir, opcion) { { alElegir(opcion.valor) } }
            BotonSelteNo(
                texto = Idioma.t(opcion.valor),
                onClick = onClick,
                habilitado = habilitado,
            )
            // Las opciones sin descripción no pintan texto debajo.
            if (opcion.descripcion.isNotBlank()) {
                Text(
                    Idioma.t(opcion.descripcion),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 8.dp, top = 4.dp, end = 8.dp),
                    color = SelteNo.colores.textoSecundario,
                    style = SelteNo.tipos.cuerpoPequeno,
                    textAlign = TextAlign.Center,
                )
            }
            // The 14 dp gap follows every option, including the last one, so the column always
            // ends with trailing space.
            Spacer(Modifier.height(14.dp))
        }
        // The empty-list message is drawn only after the loop, so an empty server response still
        // shows visible text instead of a blank column.
        if (opciones.isEmpty()) {
            Text(
                Idioma.t("El servidor no ha mandado ninguna opción."),
                modifier = Modifier.fillMaxWidth(),
                color = SelteNo.colores.textoSecundario,
                style = SelteNo.tipos.cuerpo,
                textAlign = TextAlign.Center,
            )
        }
    }
}
