// Stand-in for PictureSelector 2.x (com.luck.picture.lib): one pick request, sent to the system's picker or camera.
package com.luck.picture.lib;

import android.content.Intent;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

public class PictureSelectionModel {

    private static final int MULTIPLE = 2;

    private final PictureSelector mSelector;
    private final int mMimeType;
    private final boolean mCamera;

    private int mSelectionMode = MULTIPLE;
    private boolean mGif;
    private boolean mOfferCamera;
    private int mVideoQuality = 1;
    private int mVideoMaxSecond;
    boolean enableCrop;
    int aspectRatioX;
    int aspectRatioY;
    int cropCompressQuality = 90;
    boolean compress;
    int minimumCompressSizeKb = 100;

    PictureSelectionModel(PictureSelector selector, int mimeType, boolean camera) {
        mSelector = selector;
        mMimeType = mimeType;
        mCamera = camera;
    }

    boolean isImage() {
        return mMimeType == PictureMimeType.ofImage();
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        mSelectionMode = selectionMode;
        return this;
    }

    /** Whether GIF images may be picked. */
    public PictureSelectionModel isGif(boolean enable) {
        mGif = enable;
        return this;
    }

    /** Whether the gallery also offers the camera. */
    public PictureSelectionModel isCamera(boolean enable) {
        mOfferCamera = enable;
        return this;
    }

    /** Crops picked images to {@link #withAspectRatio(int, int)}, centred. */
    public PictureSelectionModel enableCrop(boolean enable) {
        enableCrop = enable;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        aspectRatioX = x;
        aspectRatioY = y;
        return this;
    }

    /** JPEG quality of the cropped image. */
    public PictureSelectionModel cropCompressQuality(int quality) {
        cropCompressQuality = quality;
        return this;
    }

    /** Scales down and re-encodes picked images larger than {@link #minimumCompressSize(int)}. */
    public PictureSelectionModel compress(boolean enable) {
        compress = enable;
        return this;
    }

    /** In KB. */
    public PictureSelectionModel minimumCompressSize(int size) {
        minimumCompressSizeKb = size;
        return this;
    }

    /** 0 for low, anything else for high quality camera video. */
    public PictureSelectionModel videoQuality(int quality) {
        mVideoQuality = quality;
        return this;
    }

    /** Longest camera video, in seconds. */
    public PictureSelectionModel videoMaxSecond(int second) {
        mVideoMaxSecond = second;
        return this;
    }

    // Settings of the library's own grid, preview and crop screens. The system picker has none of
    // them, so they change nothing here.

    public PictureSelectionModel imageSpanCount(int count) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean enable) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean enable) {
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean enable) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean sync) {
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean enable) {
        return this;
    }

    public PictureSelectionModel scaleEnabled(boolean enable) {
        return this;
    }

    public PictureSelectionModel isDragFrame(boolean enable) {
        return this;
    }

    public PictureSelectionModel videoMinSecond(int second) {
        return this;
    }

    /** Opens the picker; the result comes to onActivityResult with this request code. */
    public void forResult(int requestCode) {
        Intent intent;
        if (mCamera) {
            intent = cameraIntent();
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(isImage() ? "image/*" : "video/*");
            if (isImage() && !mGif) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png", "image/webp", "image/bmp"});
            }
            if (mSelectionMode != PictureConfig.SINGLE) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            if (mOfferCamera) {
                Intent chooser = Intent.createChooser(intent, null);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent()});
                intent = chooser;
            }
        }
        mSelector.startForResult(this, intent, requestCode);
    }

    /** Without EXTRA_OUTPUT the camera app returns its picture as the "data" extra. */
    private Intent cameraIntent() {
        if (isImage()) {
            return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, mVideoQuality == 0 ? 0 : 1);
        if (mVideoMaxSecond > 0) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, mVideoMaxSecond);
        }
        return intent;
    }
}
