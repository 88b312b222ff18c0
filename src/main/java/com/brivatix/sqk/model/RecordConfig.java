/*
 * Recording settings: watermark image path, push address and a quality level, plus key strings for
 * storing them. The fields are public and can also be reached through the getters and setters.
 */
package com.brivatix.sqk.model;

/**
 * 录像参数配置
 */
public class RecordConfig {

    public final static String KEY_RECORDER_CONFIG = "KEY_RECORDER_CONFIG";
    public final static String KEY_QUALITY = "KEY_QUALITY";
    @SuppressWarnings("unused")
    public final static String KEY_CUR_ALL = "KEY_CUR_ALL";

    /**
     * Quality levels run from 1 to 3, but setQuality does not check the range, so any int is
     * accepted.
     */
    public final static int QUALITY_GOOD = 1;
    public final static int QUALITY_STANDARD = 2;
    public final static int QUALITY_HIGH = 3;

    //水印地址
    public String watarMarkPath;
    //推流的地址
    public String pushUrl;
    //质量
    public int quality = QUALITY_STANDARD;

    public String getWatarMarkPath() {
        return watarMarkPath;
    }

    public void setWatarMarkPath(String watarMarkPath) {
        this.watarMarkPath = watarMarkPath;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }
}
