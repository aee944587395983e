/*
 * Opens the Matisse picker for images only, capping the selection at maxSelectable and returning
 * the result under requestCode.
 */
package com.prirerex.xiaoyi.utils.picture

import android.app.Activity
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

object PictureSelectUtils {
    fun SelectSystemPhoto(activity: Activity, requestCode: Int, maxSelectable: Int) =
        Matisse.from(activity).choose(MimeType.ofImage()).maxSelectable(maxSelectable).forResult(requestCode)
}
