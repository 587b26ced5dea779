/*
 * Turns a per-character key function into one addressed by list position, so a lazy list can ask
 * for the key at an index.
 */
package com.selteno.taberna.ui.personaje

import com.selteno.taberna.nucleo.red.ResumenPersonaje

/* compiled from: LazyDsl.kt */
class ItemsKeyLambda(val key: Function1<ResumenPersonaje, Any?>, val items: List<ResumenPersonaje>) : Function1<Any, Any?> {
    override fun invoke(index: Any): Any? {
        return this.invoke((index as Number).toInt())
    }

    fun invoke(index: Int): Any? {
        return this.key.invoke(items.get(index))
    }
}
