/*
 * Builds the attribute step of character creation in Compose: a header with the free points left
 * in each group, one row per attribute with minus and plus buttons, a panel of derived bonuses and
 * a continue button. The caller owns all state. It passes in the current values, the saved values
 * and the bonuses, and each button press sends a whole new map through alCambiar. Free points per
 * group are recomputed on every recomposition from how far current values differ from saved ones.
 * That same figure enables the plus buttons and the continue button.
 */
package com.selteno.taberna.ui.personaje

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.selteno.taberna.nucleo.Idioma
import com.selteno.taberna.nucleo.red.Bonificadores
import com.selteno.taberna.nucleo.red.OpcionesAtributos
import com.selteno.taberna.ui.tema.SelteNo
import com.selteno.taberna.ui.tema.formaBoton
import com.selteno.taberna.ui.tema.componentes.BotonSelteNo
import com.selteno.taberna.ui.tema.componentes.ContenedorFicha

/** Orden en que se muestran los atributos. */
private val OrdenAtributos = listOf(
    "FUERZA", "CORPULENCIA", "DESTREZA", "RAPIDEZ",
    "RAZONAMIENTO", "MEMORIA", "PODER", "PERCEPCIÓN", "CARISMA",
)

/**
 * Maps the group keys used in opciones.grupos to labels that go through Idioma.t; a key missing
 * here becomes an empty string through orEmpty.
 */
private val NombreDeGrupo = mapOf(
    "fisicos" to "Físicos", "mentales" to "Mentales", "sociales" to "Sociales",
)

/**
 * Reparto de puntos de atributo por grupo y vista de los bonificadores que resultan.
 *
 * Subir un atributo exige que no haya alcanzado su máximo y que queden puntos libres en su
 * grupo; bajarlo, que esté por encima del mínimo. Solo se puede continuar cuando no quedan
 * puntos libres en ningún grupo.
 *
 * @param refrescando añade una marca al título del panel de bonificadores.
 */
@Composable
fun PasoAtributos(
    opciones: OpcionesAtributos,
    valores: Map<String, Int>,
    valoresGuardados: Map<String, Int>,
    bonificadores: Bonificadores,
    alCambiar: (Map<String, Int>) -> Unit,
    alContinuar: () -> Unit,
    habilitado: Boolean,
    refrescando: Boolean,
    modifier: Modifier = Modifier,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos

    // Lo ya repartido en la sesión (los valores guardados no cuentan).
    fun libresEn(grupo: String): Int {
        // Adds up, over the group's attributes in OrdenAtributos, how far each current value has
        // moved from its saved value, treating a missing entry as opciones.minimo on either side.
        // Example: saved FUERZA 3 and current FUERZA 5, other attributes unchanged, gives usados
        // 2. Lowering an attribute below its saved value makes its term negative, so the result
        // can exceed the group's allowance. Attributes not listed in OrdenAtributos are never
        // counted.
        var usados = 0
        OrdenAtributos.filter { opciones.grupos[it] == grupo }.forEach { atributo ->
            usados += (valores[atributo] ?: opciones.minimo) -
                (valoresGuardados[atributo] ?: opciones.minimo)
        }
        // Subtracts what was spent from the figure opciones.libres gives for this group; the
        // result goes negative if more was spent than that figure.
        return opciones.libres.de(grupo) - usados
    }
    // Continuing needs exactly zero in each of the three groups, so both leftover points and
    // overspending block the button.
    val repartido = listOf("fisicos", "mentales", "sociales").all { libresEn(it) == 0 }

    Column(modifier.fillMaxWidth()) {
        // Cuántos puntos sobran en cada grupo, para saber de qué grupo se está gastando
        // y de cuál ha quedado a cero.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // The count switches to the secondary colour once it reaches zero, marking that group
            // as fully spent.
            listOf("fisicos", "mentales", "sociales").forEach { grupo ->
                val libres = libresEn(grupo)
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = libres.toString(),
                        color = if (libres == 0) colores.textoSecundario else colores.brillo,
                        style = tipos.cifra,
                    )
                    Text(
                        text = Idioma.t(NombreDeGrupo[grupo].orEmpty()),
                        color = colores.textoSecundario,
                        style = tipos.etiqueta,
                    )
                }
            }
        }
        Spacer(Modifier.height(16.dp))

        // Rows follow OrdenAtributos rather than the iteration order of valores or opciones.
        OrdenAtributos.forEach { atributo ->
            val valor = valores[atributo] ?: opciones.minimo
            // An attribute with no maximum in opciones gets minimo as its cap, so its plus button
            // stays disabled. The callbacks do not check limits themselves; they rely on
            // FilaAtributo disabling the buttons. A first press on an attribute absent from
            // valores writes minimo plus or minus one.
            FilaAtributo(
                atributo = atributo,
                valor = valor,
                maximo = opciones.maximos[atributo] ?: opciones.minimo,
                minimo = opciones.minimo,
                puntosLibres = libresEn(opciones.grupos[atributo].orEmpty()),
                habilitado = habilitado,
                alSubir = { alCambiar(valores + (atributo to (valores[atributo] ?: opciones.minimo) + 1)) },
                alBajar = { alCambiar(valores + (atributo to (valores[atributo] ?: opciones.minimo) - 1)) },
            )
        }

        Spacer(Modifier.height(18.dp))
        PanelBonificadores(bonificadores, refrescando)
        Spacer(Modifier.height(18.dp))

        // Enabled only while the step is enabled and every group is at zero.
        BotonSelteNo(
            texto = Idioma.t("Continuar"),
            onClick = alContinuar,
            habilitado = habilitado && repartido,
        )
        // The hint appears whenever points are unbalanced, even if the step itself is disabled.
        if (!repartido) {
            Text(
                text = Idioma.t("Reparte todos los puntos para seguir."),
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                color = colores.textoSecundario,
                textAlign = TextAlign.Center,
                style = tipos.cuerpoPequeno,
            )
        }
    }
}

@Composable
private fun FilaAtributo(
    atributo: String,
    valor: Int,
    maximo: Int,
    minimo: Int,
    puntosLibres: Int,
    habilitado: Boolean,
    alSubir: () -> Unit,
    alBajar: () -> Unit,
) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    // Raising needs a free point in the attribute's own group, which keeps any group from going
    // below zero by pressing plus. Lowering has no such check, because it only returns points to
    // the group.
    val puedeSubir = habilitado && valor < maximo && puntosLibres > 0
    val puedeBajar = habilitado && valor > minimo

    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = Idioma.t(atributo),
                color = colores.texto,
                style = tipos.etiqueta,
            )
            Text(
                text = "${Idioma.t("máx.")} $maximo",
                color = colores.textoSecundario,
                style = tipos.cuerpoPequeno,
            )
        }
        BotonCuadrado(
            texto = "−",
            habilitado = puedeBajar,
            alPulsar = alBajar,
        )
        // The value is highlighted when it is at or above its cap, which is also when plus is
        // disabled.
        Text(
            text = valor.toString(),
            modifier = Modifier.padding(horizontal = 14.dp),
            color = if (valor >= maximo) colores.brillo else colores.texto,
            textAlign = TextAlign.Center,
            style = tipos.cifra,
        )
        BotonCuadrado(
            texto = "+",
            habilitado = puedeSubir,
            alPulsar = alSubir,
        )
    }
}

/**
 * A 40 dp square button. When disabled, clickable ignores taps and both the background and the
 * text switch to their dimmer colours, so its look always matches whether it responds.
 */
@Composable
internal fun BotonCuadrado(
    texto: String,
    habilitado: Boolean,
    alPulsar: () -> Unit,
) {
    val colores = SelteNo.colores
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(formaBoton)
            .background(if (habilitado) colores.superficieAlta else colores.superficie)
            .clickable(enabled = habilitado, onClick = alPulsar),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = texto,
            color = if (habilitado) colores.texto else colores.textoInactivo,
            style = SelteNo.tipos.boton,
        )
    }
}

/** Los bonificadores que se derivan de los atributos repartidos. */
@Composable
private fun PanelBonificadores(bonificadores: Bonificadores, refrescando: Boolean) {
    // While refrescando is true a dot is appended to the title; the rows still show whatever
    // bonificadores currently holds.
    ContenedorFicha(titulo = Idioma.t("Con estos atributos") + if (refrescando) " ·" else "") {
        FilaBonificador(Idioma.t("Puntos de vida"), bonificadores.puntosVida.toString())
        FilaBonificador(Idioma.t("Puntos de magia"), bonificadores.puntosMagia.toString())
        FilaBonificador(Idioma.t("Movimiento"), bonificadores.movimiento.toString())
        // Three dice counts joined by slashes, for example 2/1/3.
        FilaBonificador(
            Idioma.t("Dados ataque/defensa/esquiva"),
            "${bonificadores.dadosAtaque}/${bonificadores.dadosDefensa}/${bonificadores.dadosEsquiva}",
        )
        FilaBonificador(Idioma.t("Iniciativa"), bonificadores.iniciativa.toString())
        // bonificadorDano and ayudas are shown as given, with no sign or unit added.
        FilaBonificador(Idioma.t("Bonif. daño"), bonificadores.bonificadorDano)
        // Signed bonuses go through conSigno: 2 becomes "+2", while 0 and -1 stay "0" and "-1".
        FilaBonificador(Idioma.t("Bonif. ataque"), conSigno(bonificadores.bonificadorAtaque))
        FilaBonificador(
            Idioma.t("Bonif. ataque técnico"),
            conSigno(bonificadores.bonificadorAtaqueTecnico),
        )
        FilaBonificador(
            Idioma.t("Bonif. a distancia"),
            conSigno(bonificadores.bonificadorAtaqueDistancia),
        )
        FilaBonificador(Idioma.t("Bonif. esquivar"), conSigno(bonificadores.bonificadorEsquivar))
        // Percentage values get a trailing % here and are not rounded or formatted in any other
        // way.
        FilaBonificador(Idioma.t("Percepción"), "${bonificadores.percepcion}%")
        FilaBonificador(Idioma.t("Liderazgo"), "${bonificadores.liderazgo}%")
        FilaBonificador(
            Idioma.t("Índice de éxito de hechizo"),
            "${bonificadores.indiceExitoHechizo}%",
        )
        FilaBonificador(
            Idioma.t("Índice de éxito de plegaria"),
            "${bonificadores.indiceExitoPlegaria}%",
        )
        FilaBonificador(Idioma.t("Ayudas"), bonificadores.ayudas)
        FilaBonificador(Idioma.t("Nº máx. de hechizos"), bonificadores.maximoHechizos.toString())
        FilaBonificador(
            Idioma.t("Bonif. experiencia"),
            conSigno(bonificadores.bonificadorExperiencia),
        )
    }
}

@Composable
private fun FilaBonificador(nombre: String, valor: String) {
    val colores = SelteNo.colores
    val tipos = SelteNo.tipos
    Row(
        Modifier.fillMaxWidth().padding(vertical = 1.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The name takes the remaining width through weight, which pushes the value to the right
        // edge of the row.
        Text(
            text = nombre,
            modifier = Modifier.weight(1f),
            color = colores.textoSecundario,
            style = tipos.cuerpoPequeno,
        )
        Text(valor, color = colores.texto, style = tipos.cuerpoPequeno)
    }
}

/** Antepone el signo "+" a los valores positivos. */
private fun conSigno(valor: Int): String = if (valor > 0) "+$valor" else valor.toString()
