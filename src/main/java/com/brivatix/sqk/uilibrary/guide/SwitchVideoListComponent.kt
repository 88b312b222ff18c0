package com.brivatix.sqk.uilibrary.guide

import android.view.LayoutInflater
import android.view.View
import com.brivatix.sqk.uilibrary.R
import com.kongqw.guide.Component

/**
 * Guide step for R.layout.view_guide_switch_video_list; it shares its anchor with
 * EditLiveInfoComponent but uses fit position 32 and no offsets.
 */
class SwitchVideoListComponent: Component {
    override fun getAnchor(): Int {
        return 4
    }

    override fun getFitPosition(): Int {
        return 32
    }

    override fun getXOffset(): Int {
        return 0
    }

    override fun getYOffset(): Int {
        return 0
    }
    override fun getView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.view_guide_switch_video_list, null)
    }

}
