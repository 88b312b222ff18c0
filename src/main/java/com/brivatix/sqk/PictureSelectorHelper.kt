package com.brivatix.sqk

import android.app.Activity
import android.content.Intent

import androidx.fragment.app.Fragment

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

object PictureSelectorHelper {

    /**
     *
     * @param activity Activity
     * @param requestCode Int
     */
    fun openGalleryGetAvatarImage(activity: Activity, requestCode: Int) {
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .imageSpanCount(4)// 每行显示个数
            .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
            .previewImage(true)// 是否可预览图片
            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
            .enableCrop(true)// 是否裁剪
            .compress(true)// 是否压缩
            .glideOverride(100, 100)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
            .withAspectRatio(1, 1)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
            .isGif(false)// 是否显示gif图片
            .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
            .cropCompressQuality(90)// 裁剪压缩质量 默认90 int
            .minimumCompressSize(300)// 小于多少kb的图片不压缩
            .synOrAsy(true)// 同步true或异步false 压缩 默认同步
            .rotateEnabled(true) // 裁剪是否可旋转图片
            .scaleEnabled(true)// 裁剪是否可放大缩小图片
            .isDragFrame(false)// 是否可拖动裁剪框(固定)
            .forResult(requestCode)//结果回调onActivityResult code
    }

    /**
     *
     * @param activity Activity
     * @param requestCode Int
     */
    fun openCameraGetAvatarImage(activity: Activity, requestCode: Int) {
        // The camera variants set no grid or preview options because no gallery list is shown.
        PictureSelector.create(activity)
            .openCamera(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .enableCrop(true)// 是否裁剪
            .compress(true)// 是否压缩
            .withAspectRatio(1, 1)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
            .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
            .cropCompressQuality(90)// 裁剪压缩质量 默认90 int
            .minimumCompressSize(300)// 小于多少kb的图片不压缩
            .synOrAsy(true)// 同步true或异步false 压缩 默认同步
            .rotateEnabled(true) // 裁剪是否可旋转图片
            .scaleEnabled(true)// 裁剪是否可放大缩小图片
            .isDragFrame(false)// 是否可拖动裁剪框(固定)
            .forResult(requestCode)//结果回调onActivityResult code
    }


    /**
     * 单张图片选择（789:447 裁剪）
     *
     * @param activity Activity
     * @param requestCode Int
     */
    fun openGalleryGetSingleImage(activity: Activity, requestCode: Int) {
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .imageSpanCount(4)// 每行显示个数
            .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
            .previewImage(true)// 是否可预览图片
            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
            .enableCrop(true)// 是否裁剪
            .compress(true)// 是否压缩
            .glideOverride(100, 100)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
            .withAspectRatio(789, 447)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
            .isGif(false)// 是否显示gif图片
            .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
            .cropCompressQuality(90)// 裁剪压缩质量 默认90 int
            .minimumCompressSize(300)// 小于多少kb的图片不压缩
            .synOrAsy(true)// 同步true或异步false 压缩 默认同步
            .rotateEnabled(true) // 裁剪是否可旋转图片
            .scaleEnabled(true)// 裁剪是否可放大缩小图片
            .isDragFrame(false)// 是否可拖动裁剪框(固定)
            .forResult(requestCode)//结果回调onActivityResult code
    }

    /**
     *
     * @param activity Activity
     * @param requestCode Int
     */
    fun openCameraGetSingleImage(activity: Activity, requestCode: Int) {
        PictureSelector.create(activity)
            .openCamera(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .enableCrop(true)// 是否裁剪
            .compress(true)// 是否压缩
            .withAspectRatio(789, 447)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
            .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
            .cropCompressQuality(90)// 裁剪压缩质量 默认90 int
            .minimumCompressSize(300)// 小于多少kb的图片不压缩
            .synOrAsy(true)// 同步true或异步false 压缩 默认同步
            .rotateEnabled(true) // 裁剪是否可旋转图片
            .scaleEnabled(true)// 裁剪是否可放大缩小图片
            .isDragFrame(false)// 是否可拖动裁剪框(固定)
            .forResult(requestCode)//结果回调onActivityResult code
    }


    /**
     * Takes a Fragment, so the result goes to that fragment's onActivityResult rather than the
     * activity's.
     */
    fun openGalleryGetSingleVideo(fragment: Fragment, requestCode: Int) {
        PictureSelector.create(fragment)
            .openGallery(PictureMimeType.ofVideo())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .isCamera(false)
            .imageSpanCount(4)// 每行显示个数
            .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
            .previewVideo(false)// 是否可预览视频
            .videoQuality(90)// 视频质量
            .videoMinSecond(5)// 视频最短秒数
            .videoMaxSecond(16)// 视频最长秒数
            .forResult(requestCode)//结果回调onActivityResult code
    }

    /**
     * Returns one path per selected item that has any path set, taking compressPath first, then
     * cutPath, then path; an item with all three null or empty adds nothing, so the list can be
     * shorter than the selection, and it is empty when nothing was selected.
     */
    fun getSelectResult(data: Intent?): ArrayList<String> {
        val images = ArrayList<String>()
        // data may be null, and the result is handled with a null-safe call in case no list comes
        // back.
        val selectList = PictureSelector.obtainMultipleResult(data)

        // 优先取压缩图，其次裁剪图，最后原图
        selectList?.forEach {
            val compressedUrl = it.compressPath
            if (!compressedUrl.isNullOrEmpty()) {
                images.add(compressedUrl)
                // Skips the crop and original paths for this item, so each item adds at most one
                // entry.
                return@forEach
            }

            val clippedUrl = it.cutPath
            if (!clippedUrl.isNullOrEmpty()) {
                images.add(clippedUrl)
                return@forEach
            }

            val originalUrl = it.path
            if (!originalUrl.isNullOrEmpty()) {
                images.add(originalUrl)
            }
        }

        return images
    }
}
