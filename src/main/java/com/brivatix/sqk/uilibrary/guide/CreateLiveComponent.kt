/*
 * Describes one guide step that inflates R.layout.view_guide_create_live at the top anchor,
 * centered, with no offsets.
 */
package com.brivatix.sqk.uilibrary.guide

import android.view.LayoutInflater
import android.view.View
import com.brivatix.sqk.uilibrary.R
import com.kongqw.guide.Component

class CreateLiveComponent : Component {
    override fun getAnchor(): Int {
        return Component.ANCHOR_TOP
    }

    override fun getFitPosition(): Int {
        return Component.FIT_CENTER
    }

    override fun getXOffset(): Int {
        return 0
    }

    override fun getYOffset(): Int {
        return 0
    }

    /**
     * With a null root, the root attributes of the layout are not turned into layout params here.
     */
    override fun getView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.view_guide_create_live, null)
    }
}
