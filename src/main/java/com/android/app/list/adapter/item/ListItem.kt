/*
 * Base list entry whose type becomes its row's adapter view type.
 */
package com.android.app.list.adapter.item

open class ListItem(open val type: Int)
