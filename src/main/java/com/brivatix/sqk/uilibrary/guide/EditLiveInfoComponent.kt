/*
 * Describes one guide step that inflates R.layout.view_guide_edit_live_info at the bottom anchor,
 * end-aligned, shifted by fixed negative offsets.
 */
package com.brivatix.sqk.uilibrary.guide

import android.view.LayoutInflater
import android.view.View
import com.brivatix.sqk.uilibrary.R
import com.kongqw.guide.Component

class EditLiveInfoComponent : Component {
    override fun getAnchor(): Int {
        return Component.ANCHOR_BOTTOM
    }

    override fun getFitPosition(): Int {
        return Component.FIT_END
    }

    /**
     * This step uses the same anchor, fit and offsets as RechargeComponent; only its layout
     * differs.
     */
    override fun getXOffset(): Int {
        return -50
    }

    override fun getYOffset(): Int {
        return -25
    }
    override fun getView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.view_guide_edit_live_info, null)
    }

}
