/*
 * Empty click handler that stands in until a real one is set.
 */
package com.syretix.weif.ui.gamelist

import com.syretix.weif.GameInfo

internal object NoopClickHandler : (GameInfo) -> Unit {
    override fun invoke(gameInfo: GameInfo) {}
}
