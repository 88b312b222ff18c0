// Stand-in for the KSY live streamer SDK (com.ksyun.media): keeps which image filter is applied.
// Built-in filters are selected by id (0 = none); a filter object replaces any built-in one.
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgTexFilterMgt {
    private int mFilterId;
    private GLRender mGLRender;
    private ImgFilterBase mFilter;
    private ImgFilterBase.OnErrorListener mOnErrorListener;

    public void setFilter(GLRender glRender, int filterId) {
        mGLRender = glRender;
        mFilterId = filterId;
        mFilter = null;
    }

    public void setFilter(ImgFilterBase filter) {
        mFilter = filter;
        mFilterId = 0;
    }

    public void setOnErrorListener(ImgFilterBase.OnErrorListener listener) {
        mOnErrorListener = listener;
    }
}
