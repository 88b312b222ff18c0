// Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh): the header shown above the content while pulling.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {

    int STATE_NONE = 0;
    int STATE_PULL_DOWN = 1;
    int STATE_RELEASE_TO_REFRESH = 2;
    int STATE_REFRESHING = 3;
    int STATE_REFRESH_FINISH = 4;
    int STATE_REFRESH_FAILED = 5;

    View getView();

    void setPrimaryColors(int... colors);

    void onStateChanged(int state);
}
