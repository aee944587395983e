/*
 * Creates a new IM group of type "Work" from a name and an avatar image. The avatar comes from a
 * picture selector, opened after runtime permissions are granted. The name comes from
 * SetTheGroupNameActivity in return mode. Both come back through onActivityResult, into pathResult
 * and the name TextView. On save, checkInfo validates both values. The chosen images are then
 * uploaded as multipart parts. The returned path becomes the group's faceUrl, the user's own
 * profile is refreshed from MMKV, and createGroup is called. The loading indicator shown before
 * the upload is dismissed in every upload callback.
 */
package com.prirerex.xiaoyi.ui.activity.meeting

import android.Manifest
import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.prirerex.xiaoyi.Constants
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.ImageEntity
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.utils.MMKVUtil
import com.prirerex.xiaoyi.utils.picture.PictureSelectUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.zhihu.matisse.Matisse
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_the_meeting_to_create.*
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Creates a new work group with a chosen name and avatar.
 */
class TheMeetingToCreateActivity : BaseActivity(), View.OnClickListener {
    /**
     * Holds the paths returned by the picker and is replaced in full on each pick; only the first
     * is shown, but every path is uploaded.
     */
    private var pathResult = java.util.ArrayList<String>()

    override fun initView() {
        mTopBar.apply {
            setTitle("创建")
            addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }
        the_meeting_to_create_save_btn.setOnClickListener(this)
        the_meeting_to_create_head_portrait_lin.setOnClickListener(this)
        the_meeting_to_create_name_lin.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.prirerex.doctor.R.id.the_meeting_to_create_head_portrait_lin ->
                selectImg()
            com.prirerex.doctor.R.id.the_meeting_to_create_name_lin ->
                startActivityForResult(Intent(this, SetTheGroupNameActivity::class.java).putExtra("set_group_name", false), 1)
            com.prirerex.doctor.R.id.the_meeting_to_create_save_btn ->
                if (checkInfo()) {
                    save()
                }
        }
    }

    /**
     * Checks the name shown on screen first (blank after trimming fails), then that an image was
     * picked; the first failure shows a toast and returns false.
     */
    private fun checkInfo(): Boolean {
        if (StringUtils.isTrimEmpty(the_meeting_name_tv.text.toString())) {
            showToast(this, "请输入群名称")
            return false
        }
        if (pathResult.size <= 0) {
            showToast(this, "请选择群头像")
            return false
        }
        return true
    }

    private fun selectImg() {
        val rxPermissions = RxPermissions(this)
        // The three permissions are requested together, and granted is true only if all of them
        // are granted; otherwise a toast is shown and the picker is not opened.
        val disposable = rxPermissions
            .request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .subscribe { granted ->
                if (!granted) return@subscribe showToast(this, "未授权权限，部分功能不能使用")
                // The picker's result returns under Constants.RESULT_CODE_1, which
                // onActivityResult uses to fill pathResult.
                PictureSelectUtils.SelectSystemPhoto(
                    this,
                    Constants.RESULT_CODE_1,
                    1
                )
            }
        // The subscription is handed to the base class through addSubscribe.
        addSubscribe(disposable)
    }

    private fun save() {
        showLoading()
        updateImgs(pathResult)
    }

    private fun updateImgs(paths: List<String>) {
        val map: MutableMap<String, RequestBody> = HashMap()
        // For a path ending in a.jpg at index 0, the key becomes files[]"; filename="0_a.jpg, so
        // the part is sent as field files[] with file name 0_a.jpg. The index prefix keeps keys
        // distinct when two files share a name.
        for (i in paths.indices) {
            val file = File(paths[i])
            // The part name also carries the file name of the multipart upload
            val key = "files[]\"; filename=\"" + i + "_" + file.name
            val requestBody =
                RequestBody.create(MediaType.parse("image/jpeg"), file)
            map[key] = requestBody
        }
        showLoading()
        val apiServerResponse = ApiServerResponse.getInstence()
        apiServerResponse.uploadImgs(
            map,
            object : RetrofitObserver<BaseResponse<ImageEntity>>(this) {
                override fun onSuccess(response: BaseResponse<ImageEntity>) {
                    dismissLoading()
                    // The server returns only a path, which is appended to a fixed host to form
                    // the avatar URL stored as faceUrl.
                    val url =
                        "http://cdn.example" + response.data.url!!
                    val info = V2TIMGroupInfo().apply {
                        groupName = the_meeting_name_tv.text.toString()
                        groupType = "Work"
                        faceUrl = url
                    }
                    // No members are passed, so the group is created without listing anyone beyond
                    // the caller.
                    val memberList = java.util.ArrayList<V2TIMCreateGroupMemberInfo>()

                    val v2TIMUserFullInfo = V2TIMUserFullInfo()
                    v2TIMUserFullInfo.nickname = MMKVUtil.decodeString("SP_KEY_USERNAME")
                    v2TIMUserFullInfo.faceUrl = MMKVUtil.decodeString("SP_KEY_AVATAR")

                    // The user's own nickname and avatar are set from stored values with a null
                    // callback, so createGroup does not wait for this update.
                    V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo,null)

                    V2TIMManager.getGroupManager()
                        .createGroup(info, memberList, object : V2TIMValueCallback<String?> {


                            // The new group ID is not used; success just closes the screen.
                            override fun onSuccess(gid: String?) {
                                showToast(this@TheMeetingToCreateActivity, "创建成功")
                                finish()

                            }

                            // On failure the screen stays open; pressing save again repeats the
                            // whole upload as well.
                            override fun onError(errorCode: Int, errorMsg: String) {
                                showToast(this@TheMeetingToCreateActivity, "创建失败")

                            }
                        })
                }

                // Both error paths dismiss the loading indicator so the screen does not stay
                // blocked.
                override fun onServiceError(response: BaseResponse<ImageEntity>) {
                    showToast(this@TheMeetingToCreateActivity, response.msg)
                    dismissLoading()
                }

                override fun onNetError(e: Throwable) {
                    ExceptionHandle.handleException(e)
                    dismissLoading()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A picker result with no data or no path list leaves the previous choice and preview
            // unchanged.
            Constants.RESULT_CODE_1 -> if (data != null) {
                val list: List<String>? = Matisse.obtainPathResult(data)
                if (list != null) {
                    pathResult.clear()
                    pathResult.addAll(list)
                    Glide.with(this)
                        .load(list[0])
                        .into(findViewById<CircleImageView>(R.id.item_my_reservation_img))
                }
            }
            // A cancelled name screen leaves the shown name as it was.
            1 -> if (resultCode == SetTheGroupNameActivity.SET_THE_GROUP_NAME)
                // The name comes from the "name" extra; if data is null, the text is set to null.
                the_meeting_name_tv.text = data?.getStringExtra("name")
        }
    }

    override fun initData() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_the_meeting_to_create
    }

    override fun start() {
    }


}
