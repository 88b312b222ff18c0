// Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh): the refresh container as the app's listeners see it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** Colours, given as colour resource ids, for the header: background first, then text. */
    RefreshLayout setPrimaryColorsId(int... primaryColorId);
}
