// Stand-in for the KSY live streamer SDK (com.ksyun.media): the view that shows focus and zoom hints.
package com.ksyun.media.streamer.capture.camera;

import android.graphics.Rect;

public interface ICameraHintView {
    void startFocus(Rect rect);

    void setFocused(boolean success);

    void updateZoomRatio(float ratio);
}
