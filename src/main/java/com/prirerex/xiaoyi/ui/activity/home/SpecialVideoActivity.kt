/*
 * Runs a one-to-one video consultation. On view setup it reads the room, advisory and user ids
 * from the intent extras, creates or joins a TRTCMeeting room with the local camera shown in tvv1,
 * and starts a one-second call-duration timer. Once the room is joined, an IM group chat keyed by
 * the same room id is set up in chat_layout. The activity is the meeting delegate, but only
 * video-availability and room-message callbacks act. Leaving is locked until the exit-room
 * callback reports code 2, and each resume refetches consultation details for the advice button.
 */
package com.prirerex.xiaoyi.ui.activity.home

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.prirerex.xiaoyi.Constants
import com.prirerex.xiaoyi.Im.model.MeetingVideoView
import com.prirerex.xiaoyi.Im.model.TRTCMeeting
import com.prirerex.xiaoyi.Im.model.TRTCMeetingCallback
import com.prirerex.xiaoyi.Im.model.TRTCMeetingDef
import com.prirerex.xiaoyi.Im.model.TRTCMeetingDelegate
import com.prirerex.xiaoyi.Im.model.impl.base.TXCallback
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.GetConsultationDetailBean
import com.prirerex.xiaoyi.event.VideoMsgEvent
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.adapter.home.ChartContentAdapter
import com.prirerex.xiaoyi.utils.MMKVUtil
import com.hwangjr.rxbus.annotation.Subscribe
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.tencent.trtc.TRTCCloudDef

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_physician_visits.*

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * Button taps arrive through onClick, meeting events through the TRTCMeetingDelegate overrides,
 * and chat sends through the RxBus subscriber sendVideoMsg.
 */
class SpecialVideoActivity : BaseActivity(), TRTCMeetingDelegate, View.OnClickListener {
    var mInputMoreView: View? = null
    private var isCreating = false
    private var mTRTCMeeting: TRTCMeeting? = null
    /**
     * Set to true only when createMeeting succeeds, not when the room is entered through the
     * fallback.
     */
    private var isSuser = false
    private var video: MeetingVideoView? = null
    private val mOpenCamera = true // 是否开启摄像头
    private val mOpenAudio = true // 是否开启声音采集
    private val mAudioQuality = 3 // 音频质量
    private var mIsUserEnterMuteAudio = false
    private val isFrontCamera = true
    private val isUseSpeaker = true
    /**
     * Holds the literal text "null" until startCreateOrEnterMeeting reads the stored name, which
     * happens before the profile is set.
     */
    private var mUserName: String? = "null"
    private var mUserAvatar: String? = "null"
    var inputLayout: InputLayout? = null;
    /**
     * These three strings are rewritten on every timer tick and then joined into time_tv.
     */
    var mHour: String?=""
    var seconds: String?=""
    var Minute: String?=""

    //已通话秒数
    private var currentMillers = 0
    /**
     * Kept so that the exit-room callback and onDestroy can stop the duration timer.
     */
    private var subscription: Subscription? = null

    private var mViewVideo: MeetingVideoView? = null //自己view
    /**
     * Gates onBackPressed and becomes true only in the exit-room callback when the code is 2.
     */
    private var mCanEnd: Boolean = false

    override fun initData() {
    }

    override fun start() {
    }

    override fun layoutId() = R.layout.activity_physician_visits


    /**
     * Last remote id passed to onUserVideoAvailable; a null id is stored as the text "null"
     * because of toString.
     */
    private var userID: String = ""

    /**
     * Chat lines shared with mAdapter, so items appended here show after notifyDataSetChanged.
     */
    private val baseList = ArrayList<String>()

    //聊天内容最外层容器
    private val mAdapter: ChartContentAdapter by lazy {
        // Built on first access and backed by the same list instance as baseList.
        ChartContentAdapter(baseList)
    }
    private var mRoomId: Int? = null                //会议id
    private var mUserId: Int? = null
    private var advisoryId: Int? = null
    /**
     * Order matters here: the ids must be read and mViewVideo bound before
     * startCreateOrEnterMeeting, which uses both.
     */
    override fun initView() {
        val extras = this.intent.extras
        // If the extras bundle is missing, all three ids stay null. If the bundle exists but a key
        // is absent, getInt returns 0, so mRoomId becomes 0 and not null.
        extras?.let {
            mRoomId = it.getInt("room_id")
            advisoryId = it.getInt("user_case_advisory_id")
            mUserId = it.getInt("use_id")
        }
        // The end button starts disabled and grey, and only the exit-room callback enables it.
        end_of_the.isEnabled = false
        end_of_the.setBackgroundResource(R.drawable.common_textview_border_grey_20)
        mBaseLayout.visibility=View.GONE

        mTRTCMeeting = TRTCMeeting.sharedInstance(this)
        this.mTRTCMeeting?.run {
            setExitRoomCallback(object : TXCallback {
                override fun onCallback(code: Int, msg: String) {
                    // Only code 2 unlocks ending; every other code is ignored.
                    if (code == 2) {
                        end_of_the.setBackgroundResource(R.drawable.common_textview_border_theme_20)
                        end_of_the.isEnabled = true

                        // Stopping the timer freezes the duration before the label is replaced.
                        subscription?.unsubscribe()
                        time_tv.text="问诊已结束"
                        mCanEnd = true
                    }
                }
            })
        }
        mViewVideo = findViewById(R.id.tvv1)
        mViewVideo?.setSelfView(true)
        // The local tile is tagged with the stored numeric id as text, the same id a long-press
        // dialog receives.
        mViewVideo?.setMeetingUserId(MMKVUtil.decodeInt("SP_KEY_ID").toString())
        mViewVideo?.setListener(mMeetingViewClick)
        mViewVideo?.setNeedAttach(true)
        video = findViewById(R.id.tvv2)

        // This call needs mViewVideo already assigned, because startCameraPreview dereferences it
        // with !!.
        startCreateOrEnterMeeting() // 进入会议
        camera.setOnClickListener(this)
        mute.setOnClickListener(this)
        speaker.setOnClickListener(this)
        conversion.setOnClickListener(this)
        end_of_the.setOnClickListener(this)
        medical_record_tv.setOnClickListener(this)
        medical_advice_tv.setOnClickListener(this)
        remark_tv.setOnClickListener(this)
        consultation_tv.setOnClickListener(this)

        // The timer starts whether or not the meeting join later succeeds.
        startTimer()

    }

    private fun startTimer() {
        // The first tick fires after one second. Each tick adds one to currentMillers, so the
        // counter is the number of elapsed seconds.
        subscription=Observable.interval(1000, 1000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())//工作在IO线程
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Action1<Long?> {
                override fun call(t: Long?) {
                    currentMillers++;
                    // Example: at 3725 seconds, sec = 5, min = 62 % 60 = 2 and hour = 1, so the
                    // label reads 01 : 02 : 05.
                    val sec = currentMillers % 60;
                    val min = currentMillers / 60 % 60;
                    val hour = currentMillers / 3600;

                    if (sec < 10) {
                        //判断是否为10秒钟以上
                        seconds = ("0$sec");
                    } else {
                        seconds = (sec.toString());
                    }
                    if (min < 10) {
                        Minute = ("0$min");
                    } else {
                        Minute = (min.toString());
                    }

                    // An empty hour string makes the label show only minutes and seconds, for
                    // example 02 : 05 at 125 seconds.
                    if (hour == 0) {
                        mHour = "";
                    } else {
                        if (hour < 10) {
                            mHour = ("0$hour");
                        } else {
                            mHour = (hour.toString());
                        }
                    }

                    if (TextUtils.isEmpty(mHour)){
                        time_tv.text="通话时长："+Minute+" : "+seconds
                    }else{
                        time_tv.text="通话时长："+mHour+" : "+Minute+" : "+seconds
                    }
                }
            })
    }


    /**
     * Called only from the meeting callbacks after a successful create or enter, so the group chat
     * exists only for a joined room.
     */
    fun initChat() {
        val chatInfo = ChatInfo()
        chatInfo.type = V2TIMConversation.V2TIM_GROUP //类型 1 为单聊 2 为群组，必填
        // The room id doubles as the IM group id; a null mRoomId would become the text "null".
        chatInfo.id = mRoomId.toString()
        chat_layout.initDefault()
        chat_layout.setChatInfo(chatInfo)
        val titleBar = chat_layout.titleBar
        titleBar.visibility=View.GONE

        //禁用输入布局的录像、文件和语音输入
        inputLayout = chat_layout.inputLayout
        // These calls leave text input available while disabling video recording, file sending and
        // voice input.
        inputLayout?.disableVideoRecordAction(true)
        inputLayout?.disableSendFileAction(true)
        inputLayout?.disableAudioInput(true)
        mInputMoreView = inputLayout?.findViewById(R.id.more_groups)

        // 绘制自定义消息
        val messageLayout = chat_layout.messageLayout

        // Only custom elements get a custom view; returning early leaves every other message type
        // to the default drawing.
        messageLayout.setOnCustomMessageDrawListener { group, messageInfo ->
            if (messageInfo.getTimMessage().getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                return@setOnCustomMessageDrawListener
            }
            // The custom payload is decoded as UTF-8 and shown as plain text in the inflated
            // custom_message_tv.
            val data = messageInfo.getTimMessage().getCustomElem().getData()
            val text = String(data, Charsets.UTF_8)
            val contentView = LayoutInflater.from(this@SpecialVideoActivity).inflate(R.layout.custom_message_layout, null, false)
            group.addMessageContentView(contentView)
            val customMessageView: TextView = contentView.findViewById(R.id.custom_message_tv)
            customMessageView.text = text
        }
    }

    /**
     * The steps run in sequence: set the delegate, join the room, set audio quality, then start
     * the devices, so callbacks from joining reach this activity.
     */
    private fun startCreateOrEnterMeeting() {
        mUserName = MMKVUtil.decodeString("SP_KEY_USERNAME")
        mUserAvatar = MMKVUtil.decodeString("SP_KEY_AVATAR")

        // 第一步：设置代理
        mTRTCMeeting!!.setDelegate(this)

        // Joining is asynchronous, so the microphone and camera calls below run before the create
        // or enter result arrives.
        createMeeting()
        // 第三步：设置音频质量
        mTRTCMeeting!!.setAudioQuality(mAudioQuality)

        // 第四步：开启音频、视频
        if (mOpenAudio) {
            mTRTCMeeting!!.startMicrophone()
        } else {
            mTRTCMeeting!!.stopMicrophone()
        }
        if (mOpenCamera) {
            // The preview renders into the play view inside tvv1, using the front camera because
            // isFrontCamera is true.
            mTRTCMeeting!!.startCameraPreview(isFrontCamera, mViewVideo!!.getPlayVideoView())
        }
        mTRTCMeeting!!.setSpeaker(isUseSpeaker)
        // Passing false turns volume evaluation off, so onUserVolumeUpdate is not expected to fire
        // here.
        mTRTCMeeting!!.enableAudioEvaluation(false)
    }


    private fun createMeeting() {

        // Only a missing extras bundle leaves mRoomId null; the activity then closes, and finish
        // also calls leaveMeeting.
        if (mRoomId == null) {
            showToast(this, "获取视频会议房间失败")
            finish()
            return
        }
        // Code 0 means this client created the room. Any other code falls back to entering the
        // existing room with the same id.
        mTRTCMeeting?.createMeeting(mRoomId!!, object : TRTCMeetingCallback.ActionCallback {
            override fun onCallback(code: Int, msg: String?) {
                if (code == 0) {
                    mTRTCMeeting!!.setSelfProfile(mUserName, mUserAvatar, null)
                    isSuser = true

                    val list = ArrayList<String>()
                    // mUserId comes from the "use_id" extra and is the only user invited into the
                    // IM group.
                    list.add(mUserId!!.toString())


                    // The invite passes a null callback, so its outcome is not observed.
                    V2TIMManager.getGroupManager().inviteUserToGroup(mRoomId!!.toString(),list,null)
                    initChat()
                } else {
                    // 创建失败时进入已有会议
                    mTRTCMeeting?.enterMeeting(mRoomId!!, object : TRTCMeetingCallback.ActionCallback {
                        override fun onCallback(code: Int, msg: String?) {
                            // If entering also fails, the chat stays uninitialised and no message
                            // is shown.
                            if (code == 0) {
                                mTRTCMeeting!!.setSelfProfile(mUserName, mUserAvatar, null)
                                initChat()
                            }
                        }
                    })
                }
            }
        })

    }

    /**
     * Each device button flips its own flag, which starts true to match the devices opened at
     * start, then updates the icon and the meeting.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.camera -> {
                isCameraPreview = !isCameraPreview
                camera_tv.text = if (isCameraPreview) "关闭摄像头" else "开启摄像头"
                if (isCameraPreview) {
                    camera.setImageResource(R.drawable.guanbi)
                    // The preview restarts on the tvv1 view with the current isFront value, so the
                    // camera side survives a switch.
                    mTRTCMeeting?.startCameraPreview(isFront, findViewById<MeetingVideoView>(R.id.tvv1))
                } else {
                    camera.setImageResource(R.drawable.guanbii)
                    mTRTCMeeting?.stopCameraPreview()
                }
            }
            R.id.mute -> {
                isMicrophone = !isMicrophone
                if (isMicrophone) {
                    mute.setImageResource(R.drawable.jingyinyin)
                    mTRTCMeeting?.startMicrophone()
                } else {
                    mute.setImageResource(R.drawable.jingyin)
                    mTRTCMeeting?.stopMicrophone()
                }
            }
            R.id.speaker -> {
                iSSpeaker = !iSSpeaker
                mTRTCMeeting?.setSpeaker(iSSpeaker)
                if (iSSpeaker) {
                    speaker.setImageResource(R.drawable.yangshengqi)
                } else {
                    speaker.setImageResource(R.drawable.kaimainti)
                }
            }
            R.id.conversion -> {
                // isFront tracks the switch state separately from isFrontCamera, which is fixed
                // for the first preview.
                isFront = !isFront
                mTRTCMeeting?.switchCamera(isFront)
            }
            R.id.end_of_the -> {
                // Leaves the meeting before finish; the finish override calls leaveMeeting once
                // more.
                mTRTCMeeting?.leaveMeeting(null)
                finish()
            }
            R.id.medical_record_tv ->
            {   MedicalRecordActivity.startMedicalRecordActivity(this,advisoryId!!,MedicalRecordActivity.FROM_VIDEO) }
            R.id.medical_advice_tv->{
                val bundle = Bundle()
                bundle.putInt("user_case_advisory_id", advisoryId!!)
                // Depends on getData having succeeded since the last resume. Until then adviceItem
                // is null and the tap does nothing.
                bundle.putSerializable("adviceItem",adviceItem ?: return)
                startActivity(
                    Intent(this, VisitsTheDoctorsAdviceActivity::class.java).putExtras(bundle)
                )
            }
            R.id.remark_tv->{
                MedicalRecordActivity.startMedicalRecordActivity(this,advisoryId!!,MedicalRecordActivity.FROM_VIDEO_TO_REMARK)
            }
            R.id.consultation_tv -> {
                // The referral screen receives the advisory id through the shared Constants field,
                // not through an intent extra.
                Constants.ADVISORY_id = advisoryId!!
                DoctorReferralTypeActivity.startDoctorReferralTypeActivity(this, 4)
            }

        }
    }
    /**
     * A single listener instance serves both the local and the remote tile.
     */
    private val mMeetingViewClick: MeetingVideoView.Listener = MeetingViewClickListener()

    private var isCameraPreview = true
    private var isFront = true
    private var isMicrophone = true
    private var iSSpeaker = true
    /**
     * Clearing the delegate stops meeting callbacks from touching the views of a destroyed
     * activity, and the call timer stops with it.
     */
    override fun onDestroy() {
        subscription?.unsubscribe()
        mTRTCMeeting!!.setDelegate(null)
        mTRTCMeeting!!.stopScreenCapture()
        mTRTCMeeting!!.stopCameraPreview()
        super.onDestroy()
    }

    /**
     * The cmd and sender info are ignored. Every line gets the same Constants.VIDEO_NICK_NAME
     * prefix, whoever sent it.
     */
    override fun onRecvRoomCustomMsg(cmd: String?, message: String?, userInfo: TRTCMeetingDef.UserInfo?) {
    baseList.add("${Constants.VIDEO_NICK_NAME}: $message")
        mAdapter.notifyDataSetChanged()
    }



    /**
     * Room destruction and the join and leave events below are received but do nothing, so a
     * departed user's tile stays bound.
     */
    override fun onRoomDestroy(roomId: String?) {
    }

    override fun onUserEnterRoom(
        userId: String?
    ) {
    }

    override fun onUserLeaveRoom(userId: String?) {
    }

    /**
     * The tile plays only while the user's video is available. Each call rebinds the single
     * remote view tvv2 to this user, so the last reported user wins.
     */
    override fun onUserVideoAvailable(userId: String?, available: Boolean) {
        // Because tvv2 is the only remote view, a second remote user would replace the first one's
        // binding.
        userID = userId.toString()
        video?.setPlaying(available)
        video?.setSelfView(true)
        video?.setMeetingUserId(userId)
        video?.setListener(mMeetingViewClick)
        video?.setNeedAttach(true)
        mTRTCMeeting?.startRemoteView(userId, video, null)
    }

    override fun onUserAudioAvailable(userId: String?, available: Boolean) {
    }

    override fun onUserVolumeUpdate(userId: String?, volume: Int) {
    }

    /**
     * Text messages use the same formatting as custom messages, so both kinds look alike in the
     * list.
     */
    override fun onRecvRoomTextMsg(message: String?, userInfo: TRTCMeetingDef.UserInfo?) {
        baseList.add("${Constants.VIDEO_NICK_NAME}: $message")
        mAdapter.notifyDataSetChanged()
    }

    override fun onScreenCaptureStarted() {
    }

    override fun onScreenCapturePaused() {
    }

    override fun onScreenCaptureResumed() {
    }

    override fun onScreenCaptureStopped(reason: Int) {
    }


    /**
     * Network quality and errors are delivered but not acted on, so meeting errors give no
     * feedback here.
     */
    override fun onNetworkQuality(localQuality: TRTCCloudDef.TRTCQuality?, remoteQuality: MutableList<TRTCCloudDef.TRTCQuality>?) {
    }

    override fun onError(code: Int, message: String?) {
    }

    /**
     * Until mCanEnd is set, the back key does nothing, so the call can only end through the
     * enabled end button.
     */
    override fun onBackPressed() {
        if (!mCanEnd) return
        super.onBackPressed()
    }

    /**
     * Every exit path, including the missing-room case in createMeeting, passes through this
     * leaveMeeting call.
     */
    override fun finish() {
        mTRTCMeeting?.leaveMeeting(null)
        super.finish()
    }


    /**
     * RxBus subscriber: events from other screens become custom chat messages in this room's
     * group.
     */
    @Subscribe
    fun sendVideoMsg(event: VideoMsgEvent) {
        try {
            val name = MMKVUtil.decodeString("SP_KEY_USERNAME")
            // The when expression covers both VideoMsgType values, each prefixed with the stored
            // user name.
            val customInfo=when(event.type){
                VideoMsgEvent.VideoMsgType.REFERRAL_TYPE->"$name" + "为您会诊，点击会诊查看"
                VideoMsgEvent.VideoMsgType.ADVICE_TYPE->"$name" + "为您提交了医嘱，点击处方查看"
            }

            val info =
                MessageInfoUtil.buildCustomMessage(customInfo)
            // Sends through chat_layout, so the message goes to the group initialised in initChat.
            chat_layout.sendMessage(info, true)

        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
      // Refetched on each resume, so returning from the advice or record screens refreshes
      // adviceItem.
      getData()
    }

    private fun getData(){

        val map = HashMap<String, Any>()
        // The request key "id" carries the advisory id; a missing extras bundle makes the !! throw
        // here.
        map.put("id", advisoryId!!)
        ApiServerResponse.getInstence().getDoctorsReservationInfo(map, object : RetrofitObserver<BaseResponse<GetConsultationDetailBean>>(this) {
            override fun onSuccess(response: BaseResponse<GetConsultationDetailBean>) {
                // The only place adviceItem is set. Service and network errors leave the previous
                // value in place.
                adviceItem = response.data
            }

            override fun onServiceError(response: BaseResponse<GetConsultationDetailBean>) {
                showToast(this@SpecialVideoActivity, response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }
    /**
     * Stays null until the first successful fetch, which keeps the advice button inert until then.
     */
    private var adviceItem: GetConsultationDetailBean? = null

    /**
     * Plain taps are ignored; only a long press on a tile does anything.
     */
    private inner class MeetingViewClickListener : MeetingVideoView.Listener {
        override fun onItemClick(view: View?) {

        }

        /**
         * The dialog receives the tapped user's current audio and video states from the meeting,
         * with both boolean flags passed as true.
         */
        override fun onItemLongClick(
            view: View?,
            userId: String?,
            method: MeetingVideoView.LongClickContent?
        ) {
            MeetingUserLongClickHolder.showDialog(
                this@SpecialVideoActivity,
                userId,
                mTRTCMeeting,
                true,
                mTRTCMeeting!!.getAudioState(userId),
                true,
                mTRTCMeeting!!.getVideoState(userId)
            )
        }

    }

}
