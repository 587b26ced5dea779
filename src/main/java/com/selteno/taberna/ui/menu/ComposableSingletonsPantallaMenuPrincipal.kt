package com.selteno.taberna.ui.menu

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Lambdas componibles de instancia unica que muestran PantallaMenuPrincipal con acciones vacias.
internal object `ComposableSingletons$PantallaMenuPrincipalKt` {
  /**
   * Key 1634137402 identifies this lambda. It is also passed to traceEventStart.
   */
  private var lambda1634137402: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
          1634137402,
          false,
      ) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C277@11231L2,277@11252L2,277@11270L2,277@11194L79:PantallaMenuPrincipal.kt#6idjb7")
        // When (changed and 3) == 2 nothing has changed and the body is skipped. Bit 1 still
        // forces execution when set.
        if (composer.shouldExecute(((changed and 3) != 2), (changed and 1))) {
          if (isTraceInProgress()) {
            traceEventStart(1634137402, changed, -1, "com.selteno.taberna.ui.menu.ComposableSingletons${'$'}PantallaMenuPrincipalKt.lambda${'$'}1634137402.<anonymous> (PantallaMenuPrincipal.kt:277)")
          }
          // Cada accion vacia se recuerda para conservar la misma instancia entre recomposiciones
          sourceInformationMarkerStart(composer, -1551985508, "CC(remember):PantallaMenuPrincipal.kt#9igjgp")
          // The three remember blocks are read positionally. Their order must stay fixed between
          // compositions, or the stored lambdas would be swapped.
          var recordadoJugar = composer.rememberedValue()
          // The empty lambda is stored only when the slot is still Composer.Empty. Recompositions
          // return the same instance.
          if (recordadoJugar === Composer.Empty) {
            recordadoJugar = {}
            composer.updateRememberedValue(recordadoJugar)
          }
          @Suppress("UNCHECKED_CAST")
          val onJugarClick = recordadoJugar as () -> Unit
          sourceInformationMarkerEnd(composer)
          sourceInformationMarkerStart(composer, -1551984836, "CC(remember):PantallaMenuPrincipal.kt#9igjgp")
          var recordadoPersonajes = composer.rememberedValue()
          if (recordadoPersonajes === Composer.Empty) {
            recordadoPersonajes = {}
            composer.updateRememberedValue(recordadoPersonajes)
          }
          @Suppress("UNCHECKED_CAST")
          val onPersonajesClick = recordadoPersonajes as () -> Unit
          sourceInformationMarkerEnd(composer)
          sourceInformationMarkerStart(composer, -1551984260, "CC(remember):PantallaMenuPrincipal.kt#9igjgp")
          var recordadoContinuar = composer.rememberedValue()
          if (recordadoContinuar === Composer.Empty) {
            recordadoContinuar = {}
            composer.updateRememberedValue(recordadoContinuar)
          }
          @Suppress("UNCHECKED_CAST")
          val onContinuarClick = recordadoContinuar as () -> Unit
          sourceInformationMarkerEnd(composer)
          // 438 sets each of the three action slots to 0b110. Default mask 8 (bit 3) means the
          // null fourth argument is replaced by its default.
          PantallaMenuPrincipal(onJugarClick, onPersonajesClick, onContinuarClick, null, composer, 438, 8)
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          // Skipping keeps whatever this group emitted before.
          composer.skipToGroupEnd()
        }
      } as Function2<Composer, Int, Unit>

  private var lambda1655474060: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
          1655474060,
          false,
      ) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C285@11475L2,285@11496L2,285@11514L2,285@11438L79:PantallaMenuPrincipal.kt#6idjb7")
        // The same skip rule applies here: (changed and 3) == 2 with bit 1 clear leaves the body
        // unexecuted.
        if (composer.shouldExecute(((changed and 3) != 2), (changed and 1))) {
          if (isTraceInProgress()) {
            traceEventStart(1655474060, changed, -1, "com.selteno.taberna.ui.menu.ComposableSingletons${'$'}PantallaMenuPrincipalKt.lambda${'$'}1655474060.<anonymous> (PantallaMenuPrincipal.kt:285)")
          }
          // These marker keys are separate from the first lambda's, so the two previews keep
          // independent remembered slots.
          sourceInformationMarkerStart(composer, 1772673646, "CC(remember):PantallaMenuPrincipal.kt#9igjgp")
          var recordadoJugar = composer.rememberedValue()
          if (recordadoJugar === Composer.Empty) {
            recordadoJugar = {}
            composer.updateRememberedValue(recordadoJugar)
          }
          @Suppress("UNCHECKED_CAST")
          val onJugarClick = recordadoJugar as () -> Unit
          sourceInformationMarkerEnd(composer)
          sourceInformationMarkerStart(composer, 1772674318, "CC(remember):PantallaMenuPrincipal.kt#9igjgp")
          var recordadoPersonajes = composer.rememberedValue()
          if (recordadoPersonajes === Composer.Empty) {
            recordadoPersonajes = {}
            composer.updateRememberedValue(recordadoPersonajes)
          }
          @Suppress("UNCHECKED_CAST")
          val onPersonajesClick = recordadoPersonajes as () -> Unit
          sourceInformationMarkerEnd(composer)
          sourceInformationMarkerStart(composer, 1772674894, "CC(remember):PantallaMenuPrincipal.kt#9igjgp")
          var recordadoContinuar = composer.rememberedValue()
          if (recordadoContinuar === Composer.Empty) {
            recordadoContinuar = {}
            composer.updateRememberedValue(recordadoContinuar)
          }
          @Suppress("UNCHECKED_CAST")
          val onContinuarClick = recordadoContinuar as () -> Unit
          sourceInformationMarkerEnd(composer)
          // The flags are the same as in the first lambda: three static actions and the fourth
          // argument taken from its default.
          PantallaMenuPrincipal(onJugarClick, onPersonajesClick, onContinuarClick, null, composer, 438, 8)
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      } as Function2<Composer, Int, Unit>

  internal val `lambda$1634137402`: Function2<Composer, Int, Unit>
    get() = lambda1634137402

  internal val `lambda$1655474060`: Function2<Composer, Int, Unit>
    get() = lambda1655474060
}
