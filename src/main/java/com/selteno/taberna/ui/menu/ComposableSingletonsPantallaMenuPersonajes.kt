package com.selteno.taberna.ui.menu

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Lambdas componibles de instancia unica que muestran PantallaMenuPersonajes con acciones vacias.
internal object `ComposableSingletons$PantallaMenuPersonajesKt` {
  /**
   * Key 1602219783 names this lambda to the runtime. The same number goes to traceEventStart, so
   * trace events map back to it.
   */
  private var lambda1602219783: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
          1602219783,
          false,
      ) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C153@5928L2,153@5951L2,153@5975L2,153@5894L84:PantallaMenuPersonajes.kt#6idjb7")
        // The body is skipped when (changed and 3) == 2, meaning the caller reports no change. Bit
        // 1 is passed on so a forced recomposition still runs the body.
        if (composer.shouldExecute(((changed and 3) != 2), (changed and 1))) {
          // Trace calls are made only while tracing is active. Every traceEventStart is matched by
          // the traceEventEnd after the screen call.
          if (isTraceInProgress()) {
            traceEventStart(1602219783, changed, -1, "com.selteno.taberna.ui.menu.ComposableSingletons${'$'}PantallaMenuPersonajesKt.lambda${'$'}1602219783.<anonymous> (PantallaMenuPersonajes.kt:153)")
          }
          // Cada accion vacia se recuerda para conservar la misma instancia entre recomposiciones
          sourceInformationMarkerStart(composer, 2134920905, "CC(remember):PantallaMenuPersonajes.kt#9igjgp")
          // Remembered values are read in slot order. Reordering or removing one of the three
          // remember blocks would hand each action another's stored value.
          var recordadoCrear = composer.rememberedValue()
          // Composer.Empty appears only on the first composition. Later passes reuse the stored
          // lambda, so the screen gets an identical argument.
          if (recordadoCrear === Composer.Empty) {
            recordadoCrear = {}
            composer.updateRememberedValue(recordadoCrear)
          }
          @Suppress("UNCHECKED_CAST")
          val onCrearClick = recordadoCrear as () -> Unit
          sourceInformationMarkerEnd(composer)
          sourceInformationMarkerStart(composer, 2134921641, "CC(remember):PantallaMenuPersonajes.kt#9igjgp")
          var recordadoCargar = composer.rememberedValue()
          if (recordadoCargar === Composer.Empty) {
            recordadoCargar = {}
            composer.updateRememberedValue(recordadoCargar)
          }
          @Suppress("UNCHECKED_CAST")
          val onCargarClick = recordadoCargar as () -> Unit
          sourceInformationMarkerEnd(composer)
          sourceInformationMarkerStart(composer, 2134922409, "CC(remember):PantallaMenuPersonajes.kt#9igjgp")
          var recordadoClonar = composer.rememberedValue()
          if (recordadoClonar === Composer.Empty) {
            recordadoClonar = {}
            composer.updateRememberedValue(recordadoClonar)
          }
          @Suppress("UNCHECKED_CAST")
          val onClonarClick = recordadoClonar as () -> Unit
          sourceInformationMarkerEnd(composer)
          // 438 is 0b110110110, one 3-bit group per action with each set to 0b110. The mask 8 (bit
          // 3) makes the fourth argument use its default, so this null is never read.
          PantallaMenuPersonajes(onCrearClick, onCargarClick, onClonarClick, null, composer, 438, 8)
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          // When skipping, the group's previous output is kept as it is.
          composer.skipToGroupEnd()
        }
      } as Function2<Composer, Int, Unit>

  private var lambda1803937717: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
          1803937717,
          false,
      ) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C161@6189L2,161@6212L2,161@6236L2,161@6155L84:PantallaMenuPersonajes.kt#6idjb7")
        if (composer.shouldExecute(((changed and 3) != 2), (changed and 1))) {
          if (isTraceInProgress()) {
            traceEventStart(1803937717, changed, -1, "com.selteno.taberna.ui.menu.ComposableSingletons${'$'}PantallaMenuPersonajesKt.lambda${'$'}1803937717.<anonymous> (PantallaMenuPersonajes.kt:161)")
          }
          // The marker keys differ from those in the first lambda, so each remember group stays
          // distinct in the slot table.
          sourceInformationMarkerStart(composer, -1582640137, "CC(remember):PantallaMenuPersonajes.kt#9igjgp")
          var recordadoCrear = composer.rememberedValue()
          if (recordadoCrear === Composer.Empty) {
            recordadoCrear = {}
            composer.updateRememberedValue(recordadoCrear)
          }
          @Suppress("UNCHECKED_CAST")
          val onCrearClick = recordadoCrear as () -> Unit
          sourceInformationMarkerEnd(composer)
          sourceInformationMarkerStart(composer, -1582639401, "CC(remember):PantallaMenuPersonajes.kt#9igjgp")
          var recordadoCargar = composer.rememberedValue()
          if (recordadoCargar === Composer.Empty) {
            recordadoCargar = {}
            composer.updateRememberedValue(recordadoCargar)
          }
          @Suppress("UNCHECKED_CAST")
          val onCargarClick = recordadoCargar as () -> Unit
          sourceInformationMarkerEnd(composer)
          sourceInformationMarkerStart(composer, -1582638633, "CC(remember):PantallaMenuPersonajes.kt#9igjgp")
          var recordadoClonar = composer.rememberedValue()
          if (recordadoClonar === Composer.Empty) {
            recordadoClonar = {}
            composer.updateRememberedValue(recordadoClonar)
          }
          @Suppress("UNCHECKED_CAST")
          val onClonarClick = recordadoClonar as () -> Unit
          sourceInformationMarkerEnd(composer)
          // The call and flags match the first lambda. Only the key and the source position
          // differ.
          PantallaMenuPersonajes(onCrearClick, onCargarClick, onClonarClick, null, composer, 438, 8)
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      } as Function2<Composer, Int, Unit>

  internal val `lambda$1602219783`: Function2<Composer, Int, Unit>
    get() = lambda1602219783

  internal val `lambda$1803937717`: Function2<Composer, Int, Unit>
    get() = lambda1803937717
}
