/*
 * Starts a square uCrop session with a circular dimmed overlay and writes the result to a new
 * millisecond-stamped JPEG in the app cache.
 */
package com.prirerex.xiaoyi.utils.picture

import android.app.Activity
import android.net.Uri
import com.yalantis.ucrop.UCrop
import java.io.File

object PictureCropUtils {
    fun cropCirclePicture(activity: Activity, source: Uri) {
        val target = Uri.fromFile(File(activity.cacheDir, "crop_${System.currentTimeMillis()}.jpg"))
        UCrop.of(source, target).withAspectRatio(1f, 1f)
            .withOptions(UCrop.Options().apply { setCircleDimmedLayer(true) }).start(activity)
    }
}
