package com.syretix.weif.ad;

import android.content.Context;
import android.view.View;

/** Looks up a view of a screen and tags it with the number that the screen's click handler reads. */
public class LayoutFinder {
    private static final LayoutFinder INSTANCE = new LayoutFinder();

    /**
     * The context is unused; every caller shares one finder.
     */
    public static LayoutFinder getInstance(Context context) {
        return INSTANCE;
    }

    public View findView(View root, int id, int tag) {
        // The id must exist under root; otherwise view is null and setTag throws.
        View view = root.findViewById(id);
        view.setTag(tag);
        return view;
    }
}
