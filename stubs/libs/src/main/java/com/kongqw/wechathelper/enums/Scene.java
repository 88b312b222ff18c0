// Stand-in for kongqw wechathelper (older release): where a share goes.
package com.kongqw.wechathelper.enums;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public enum Scene {
    Session(SendMessageToWX.Req.WXSceneSession),
    Timeline(SendMessageToWX.Req.WXSceneTimeline);

    private final int type;

    Scene(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
