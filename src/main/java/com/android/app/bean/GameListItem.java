package com.android.app.bean;

import com.android.app.list.adapter.item.ListItem;
import com.syretix.weif.GameInfo;

/** A suggested app's cell in the home grid (item type 1). */
public class GameListItem extends ListItem {
    private final GameInfo gameInfo;

    public GameListItem(GameInfo gameInfo) {
        // Type 1 marks suggested apps; AppListItem uses 0, so the two never share a type.
        super(1);
        this.gameInfo = gameInfo;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }
}
