// Stand-in for the Agora RTC SDK (io.agora.rtc): the real-time audio/video engine.
// It keeps the engine state as set and reports joining and leaving a channel to the event handler
// on the main thread, as the service does on success; no media is captured or exchanged.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public abstract class RtcEngine {
    private static Engine sInstance;

    // Returned by a call that the engine refuses in its current state.
    private static final int ERR_REFUSED = -1;

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (sInstance == null) {
            sInstance = new Engine(appId, handler);
        }
        return sInstance;
    }

    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.release();
            sInstance = null;
        }
    }

    /**
     * This stub returns a plain SurfaceView that nothing draws on, whereas the SDK's renderer view
     * shows the video passed to setupLocalVideo or setupRemoteVideo.
     */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public abstract int enableVideo();

    public abstract int setVideoProfile(int profile, boolean swapWidthAndHeight);

    public abstract int enableAudioVolumeIndication(int interval, int smooth);

    public abstract int joinChannel(String token, String channelName, String optionalInfo, int optionalUid);

    public abstract int leaveChannel();

    public abstract int setupLocalVideo(VideoCanvas local);

    public abstract int setupRemoteVideo(VideoCanvas remote);

    public abstract int startPreview();

    public abstract int muteLocalAudioStream(boolean muted);

    public abstract int muteLocalVideoStream(boolean muted);

    public abstract int switchCamera();

    private static final class Engine extends RtcEngine {
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());
        private final Random mRandom = new Random();
        private final String mAppId;
        private IRtcEngineEventHandler mHandler;

        private boolean mVideoEnabled;
        private int mVideoProfile;
        private boolean mSwapWidthAndHeight;
        private int mVolumeIndicationInterval;
        private int mVolumeIndicationSmooth;
        private boolean mPreviewing;
        private boolean mLocalAudioMuted;
        private boolean mLocalVideoMuted;
        private boolean mFrontCamera = true;
        private VideoCanvas mLocalCanvas;
        private final Map<Integer, VideoCanvas> mRemoteCanvases = new HashMap<>();

        private String mChannel;
        private int mUid;
        private long mJoinTime;

        Engine(String appId, IRtcEngineEventHandler handler) {
            mAppId = appId;
            mHandler = handler;
        }

        @Override
        public int enableVideo() {
            mVideoEnabled = true;
            return 0;
        }

        @Override
        public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
            mVideoProfile = profile;
            mSwapWidthAndHeight = swapWidthAndHeight;
            return 0;
        }

        @Override
        public int enableAudioVolumeIndication(int interval, int smooth) {
            // The interval is only stored, and this stub never calls onAudioVolumeIndication,
            // whereas the SDK reports speaker volumes at this interval.
            mVolumeIndicationInterval = interval;
            mVolumeIndicationSmooth = smooth;
            return 0;
        }

        /** A uid of 0 lets the engine pick one; the chosen uid is reported in onJoinChannelSuccess. */
        @Override
        public int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
            // The token and app id are never checked, so a join succeeds whenever no channel is
            // open; the SDK can instead report a failed join through onError.
            if (mChannel != null) {
                return ERR_REFUSED;
            }
            final long start = SystemClock.elapsedRealtime();
            mChannel = channelName;
            mUid = optionalUid != 0 ? optionalUid : 1 + mRandom.nextInt(Integer.MAX_VALUE);
            mJoinTime = start;
            final int uid = mUid;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mHandler != null) {
                        mHandler.onJoinChannelSuccess(channelName, uid, (int) (SystemClock.elapsedRealtime() - start));
                    }
                }
            });
            return 0;
        }

        @Override
        public int leaveChannel() {
            if (mChannel == null) {
                return ERR_REFUSED;
            }
            final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - mJoinTime) / 1000);
            mChannel = null;
            mUid = 0;
            mRemoteCanvases.clear();
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mHandler != null) {
                        mHandler.onLeaveChannel(stats);
                    }
                }
            });
            return 0;
        }

        @Override
        public int setupLocalVideo(VideoCanvas local) {
            mLocalCanvas = local;
            return 0;
        }

        @Override
        public int setupRemoteVideo(VideoCanvas remote) {
            mRemoteCanvases.put(remote.uid, remote);
            return 0;
        }

        @Override
        public int startPreview() {
            mPreviewing = true;
            return 0;
        }

        @Override
        public int muteLocalAudioStream(boolean muted) {
            mLocalAudioMuted = muted;
            return 0;
        }

        @Override
        public int muteLocalVideoStream(boolean muted) {
            mLocalVideoMuted = muted;
            return 0;
        }

        @Override
        public int switchCamera() {
            mFrontCamera = !mFrontCamera;
            return 0;
        }

        // Leaves the channel without a callback, as destroying the engine does.
        void release() {
            mMainHandler.removeCallbacksAndMessages(null);
            mChannel = null;
            mPreviewing = false;
            mLocalCanvas = null;
            mRemoteCanvases.clear();
            mHandler = null;
        }
    }
}
