// Stand-in for PictureSelector 2.x (com.luck.picture.lib): selection settings.
package com.luck.picture.lib.config;

public final class PictureConfig {

    /** One item only; any other selection mode lets the user pick several. */
    public static final int SINGLE = 1;

    private PictureConfig() {
    }
}
