/*
 * Wraps one Agora RtcEngine for a video meeting. initRtcEngine creates and configures the engine.
 * The join, video-setup, mute, camera and leave methods then drive it, and destroy releases it.
 * Each of those methods except destroy first calls hasInitialized, so calling one before
 * initRtcEngine or after destroy throws instead of quietly doing nothing. Engine callbacks arrive
 * at a private handler that logs each one and forwards a subset to the optional mRtcEventListener.
 */
package com.brivatix.sqk.manger

import android.widget.FrameLayout
import com.brivatix.sqk.MyApplication
import com.brivatix.sqk.R
import com.brivatix.sqk.common.Logger
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas

class MeetingManager {
    /**
     * Null until initRtcEngine runs and null again after destroy; hasInitialized checks this
     * field.
     */
    var mRtcEngine: RtcEngine? = null
    /**
     * Optional receiver for forwarded engine events; while it is null, those events are only
     * logged.
     */
    var mRtcEventListener: RtcEventListener? = null

    /**
     * Passed to RtcEngine.create, so it is bound when the engine is built. Join success, warnings,
     * errors and video-enable changes are only logged, while first-frame decode, offline, mute,
     * volume and user-joined events also reach the listener.
     */
    private val mRtcEventHandler = object : IRtcEngineEventHandler() {

        override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
            Logger.d(this@MeetingManager::class.java, "onFirstRemoteVideoDecoded uid=$uid,width=$width,height=$height, elapsed=$elapsed")
            mRtcEventListener?.onFirstRemoteVideoDecoded(uid, width, height, elapsed)
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            Logger.d(this@MeetingManager::class.java, "onUserOffline  uid=$uid,reason=$reason  ")
            mRtcEventListener?.onUserOffline(uid, reason)
        }

        override fun onUserMuteVideo(uid: Int, muted: Boolean) {
            Logger.d(this@MeetingManager::class.java, "onUserMuteVideo  uid=$uid,muted=$muted  ")
            mRtcEventListener?.onUserMuteVideo(uid, muted)
        }

        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            Logger.d(
                this@MeetingManager::class.java,
                "onJoinChannelSuccess=$channel  uid=$uid   elapsed==$elapsed"
            )
        }

        override fun onWarning(warn: Int) {
            Logger.d(this@MeetingManager::class.java, "onWarning==$warn")
        }

        override fun onError(err: Int) {
            Logger.d(this@MeetingManager::class.java, "onError==$err")
        }

        override fun onUserEnableVideo(uid: Int, enabled: Boolean) {
            Logger.d(this@MeetingManager::class.java, "onUserEnableVideo  uid=$uid,enabled=$enabled")
        }

        override fun onAudioVolumeIndication(speakers: Array<AudioVolumeInfo>, totalVolume: Int) {
            Logger.d(this@MeetingManager::class.java, "onAudioVolumeIndication")
            mRtcEventListener?.onAudioVolumeIndication(speakers, totalVolume)
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            Logger.d(this@MeetingManager::class.java, "onUserJoined  uid=$uid,elapsed=$elapsed  ")
            mRtcEventListener?.onUserJoin(uid, elapsed)
        }
    }

    /**
     * Must run before any other method except destroy; volume indication is requested with a 1000
     * ms interval, so onAudioVolumeIndication keeps firing at that rate while in a channel.
     */
    fun initRtcEngine() {
        mRtcEngine = RtcEngine.create(
            MyApplication.application,
            MyApplication.application.getString(R.string.agora_app_id),
            mRtcEventHandler
        )
        mRtcEngine?.enableVideo()
        mRtcEngine?.setVideoProfile(30, false)
        mRtcEngine?.enableAudioVolumeIndication(1000, 3)
    }

    fun joinChannel(channelId: String) {
        hasInitialized()
        // A uid of 0 lets the engine pick one for this user, and the token argument is null.
        mRtcEngine?.joinChannel(null, channelId, "Extra Optional Data", 0)
    }

    /**
     * Same as the one-argument overload, but joins under the caller's uid.
     */
    fun joinChannel(channelId: String, uid: Int) {
        hasInitialized()
        mRtcEngine?.joinChannel(null, channelId, "Extra Optional Data", uid)
    }

    fun setupRemoteVideo(uid: Int, container: FrameLayout, isZorderMediaOverlay: Boolean) {
        hasInitialized()
        // Clearing first leaves the container holding only the new renderer.
        container.removeAllViews()
        val surfaceV = RtcEngine.CreateRendererView(MyApplication.application)
        container.addView(surfaceV)
        surfaceV.setZOrderMediaOverlay(isZorderMediaOverlay)
        // Tagging the view with the uid lets callers tell which remote user a view shows.
        surfaceV.tag = uid
        mRtcEngine?.setupRemoteVideo(
            VideoCanvas(
                surfaceV,
                VideoCanvas.RENDER_MODE_ADAPTIVE,
                uid
            )
        )
    }

    fun setUpLocalVideo(container: FrameLayout, isZorderMediaOverlay: Boolean) {
        hasInitialized()
        container.removeAllViews()
        val surface = RtcEngine.CreateRendererView(MyApplication.application)
        surface.setZOrderMediaOverlay(isZorderMediaOverlay)
        container.addView(surface)
        mRtcEngine?.setupLocalVideo(
            VideoCanvas(
                surface,
                VideoCanvas.RENDER_MODE_ADAPTIVE,
                0
            )
        )
    }

    fun muteAudio(mute: Boolean) {
        hasInitialized()
        mRtcEngine?.muteLocalAudioStream(mute)
    }

    fun muteVideo(mute: Boolean) {
        hasInitialized()
        mRtcEngine?.muteLocalVideoStream(mute)
    }

    fun switchCamera() {
        hasInitialized()
        mRtcEngine?.switchCamera()
    }

    fun leaveChannel() {
        hasInitialized()
        mRtcEngine?.leaveChannel()
    }

    /**
     * Throws RuntimeException when the engine is absent; callers still use ?. afterwards because a
     * mutable property cannot be smart-cast to non-null.
     */
    private fun hasInitialized() {
        if (mRtcEngine == null) throw RuntimeException("Rtc Engine is not initialized")
    }

    /**
     * Skips hasInitialized, so it can run even if no engine was created; nulling the field makes
     * later calls throw through hasInitialized.
     */
    fun destroy() {
        RtcEngine.destroy()
        mRtcEngine = null
    }

    fun onRemoteUserLeft(uid: Int) {

    }

    /**
     * Receives the events forwarded from mRtcEventHandler; speakers is nullable here, though the
     * handler receives a non-null array.
     */
    interface RtcEventListener {

        fun onAudioVolumeIndication(
            speakers: Array<IRtcEngineEventHandler.AudioVolumeInfo>?,
            totalVolume: Int
        )

        fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int)

        fun onUserOffline(uid: Int, reason: Int)

        fun onUserJoin(uid: Int, elapsed: Int)

        fun onUserMuteVideo(uid: Int, muted: Boolean)
    }
}
