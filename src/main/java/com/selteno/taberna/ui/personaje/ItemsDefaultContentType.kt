/*
 * A content-type function that returns null for any item.
 */
package com.selteno.taberna.ui.personaje

/* compiled from: LazyDsl.kt */
object ItemsDefaultContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
