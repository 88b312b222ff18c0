/*
 * Gathers the parameters for creating a live room. The constructor seeds the session from the
 * login cache, and each chained put call adds one field. Watch type and screen direction take
 * enums and send their code strings rather than the enum names, so PAID is sent as "1" and
 * LANDSCAPE as "0".
 */
package com.brivatix.sqk.network.builder

import android.content.Context

import com.brivatix.sqk.network.bean.enums.ScreenOrientation
import com.brivatix.sqk.network.bean.enums.WatchType
import com.brivatix.sqk.network.cache.LoginCache

/**
 * description：创建直播间所需参数
 *
 */
class CreateLiveParamsBuilder(context: Context) : ParamBuilder() {

    init {
        putParam(ParamsEnum.PARAM_SESSION, LoginCache.getInstance(context).sessionId)
    }

    fun putTitle(title: String?): CreateLiveParamsBuilder {
        putParam(ParamsEnum.PARAM_TITLE, title)
        return this
    }

    fun putCover(cover: String?): CreateLiveParamsBuilder {
        putParam(ParamsEnum.PARAM_COVER, cover)
        return this
    }

    /**
     * Start and end times are passed through unchanged; the caller supplies them in whatever
     * format the server expects.
     */
    fun putStartTime(startTime: String?): CreateLiveParamsBuilder {
        putParam(ParamsEnum.PARAM_LIVE_START_TIME, startTime)
        return this
    }

    fun putEndTime(endTime: String?): CreateLiveParamsBuilder {
        putParam(ParamsEnum.PARAM_LIVE_END_TIME, endTime)
        return this
    }

    fun putAddress(address: String?): CreateLiveParamsBuilder {
        putParam(ParamsEnum.PARAM_LIVE_ADDRESS, address)
        return this
    }

    fun putWatchType(watchType: WatchType): CreateLiveParamsBuilder {
        putParam(ParamsEnum.PARAM_LIVE_WATCH_TYPE, watchType.type)
        return this
    }

    /**
     * The amount is passed through as given with no scaling, whereas VideoInfo.payMoney divides
     * the value it reads by 100.
     */
    fun putPayMoney(payMoney: String?): CreateLiveParamsBuilder {
        putParam(ParamsEnum.PARAM_LIVE_PAY_MONET, payMoney)
        return this
    }

    fun putWatchPassword(password: String?): CreateLiveParamsBuilder {
        putParam(ParamsEnum.PARAM_LIVE_WATCH_PASSWORD, password)
        return this
    }

    fun putScreenDisplayDirection(screenDisplayDirection: ScreenOrientation): CreateLiveParamsBuilder {
        putParam(ParamsEnum.PARAM_LIVE_SCREEN_DISPLAY_DIRECTION, screenDisplayDirection.direction)
        return this
    }
}
