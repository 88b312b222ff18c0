// Stand-in for the KSY live streamer SDK (com.ksyun.media): base type of the image filters.
package com.ksyun.media.streamer.filter.imgtex;

public abstract class ImgFilterBase {

    public interface OnErrorListener {
        void onError(ImgTexFilterBase filter, int errno);
    }
}
