/*
 * Turns a per-character content-type function into one addressed by list position over items.
 */
package com.selteno.taberna.ui.personaje

import com.selteno.taberna.nucleo.red.ResumenPersonaje

/* compiled from: LazyDsl.kt */
class ItemsContentTypeLambda(val contentType: Function1<ResumenPersonaje, Any?>, val items: List<ResumenPersonaje>) : Function1<Any, Any?> {
    override fun invoke(index: Any): Any? {
        // The boxed index must be a Number, or the cast throws.
        return this.invoke((index as Number).toInt())
    }

    fun invoke(index: Int): Any? {
        return this.contentType.invoke(items.get(index))
    }
}
