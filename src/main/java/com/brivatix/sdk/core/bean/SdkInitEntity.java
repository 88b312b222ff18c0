package com.brivatix.sdk.core.bean;

/**
 * Reply of the SDK init request; the trace id marks every later request of this run.
 */
public class SdkInitEntity {
    /**
     * The lower-case spelling follows the reply's traceid key.
     */
    private String traceid;

    public String getTraceid() {
        return traceid;
    }

    public void setTraceid(String traceid) {
        this.traceid = traceid;
    }
}
