/*
 * Single client for the backend's form-POST API: each public wrapper names an endpoint and passes
 * an optional field map and a RetrofitObserver; post drops null fields and sends to api/ plus that
 * name, an OkHttp interceptor adds the stored token header, the converter turns the body into a
 * JsonElement, and call parses that tree into the observer's own type argument on an IO thread
 * before delivering it on the main thread. getInstence caches one instance and rebuilds it
 * whenever baseUrl has changed.
 */
package com.prirerex.xiaoyi.net

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.prirerex.xiaoyi.bean.*
import com.prirerex.xiaoyi.utils.MMKVUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*
import java.lang.reflect.ParameterizedType

/**
 * The constructor is private so instances come only from getInstence; url is kept so a changed
 * baseUrl can be detected.
 */
class ApiServerResponse private constructor(private val url: String) {
    /**
     * Two raw endpoints; both return the body as an untyped JsonElement so the target type can be
     * chosen per call from the observer.
     */
    private interface Api {
        @FormUrlEncoded
        @POST("api/{name}")
        fun post(@Path("name") name: String, @FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<JsonElement>

        /**
         * Multipart POST to api/uploadImgs; each map key becomes a part name with its RequestBody
         * as that part's content.
         */
        @Multipart
        @POST("api/uploadImgs")
        fun upload(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JsonElement>
    }

    /**
     * Retrofit resolves the relative api/ paths against this url, which Retrofit requires to end
     * in a slash, as the default baseUrl does.
     */
    private val api = Retrofit.Builder().baseUrl(url)
        .client(OkHttpClient.Builder().addInterceptor {
            // Runs on each request, so the token is read from MMKV at send time and a newly saved
            // token applies without rebuilding the client; with no stored token the header is sent
            // as empty text.
            it.proceed(it.request().newBuilder().header("token", MMKVUtil.decodeString("SP_KEY_TOKEN") ?: "").build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build().create(Api::class.java)

    /**
     * Subscribes at once; the only handle for cancelling is the Disposable that
     * RetrofitObserver.onSubscribe gives its owner.
     */
    private fun <T : Any> call(source: Observable<JsonElement>, observer: RetrofitObserver<T>) {
        // Reads T from the observer's class declaration: object :
        // RetrofitObserver<BaseResponse<UserInfoBean>>(this) yields BaseResponse<UserInfoBean>, so
        // Gson fills data as UserInfoBean; the observer must be a subclass that fixes T directly,
        // else the cast to ParameterizedType throws here at the call site.
        val type = (observer.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        // The parse runs in map, upstream of observeOn, so it happens on the IO thread; a fresh
        // default Gson has no naming policy, so JSON keys must equal field names such as
        // last_page, and a parse failure reaches onError and thus onNetError.
        source.map { Gson().fromJson<T>(it, type) }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    private fun <T : Any> post(name: String, map: Map<String, Any?>, observer: RetrofitObserver<T>) =
        call(api.post(name, map.filterValues { it != null }.mapValues { it.value!! }), observer)

    /**
     * The one call that bypasses post: the map goes out unfiltered as multipart parts.
     */
    fun uploadImgs(map: Map<String, RequestBody>, observer: RetrofitObserver<BaseResponse<ImageEntity>>) = call(api.upload(map), observer)
    /**
     * This wrapper and the next two send an empty form; from here on each wrapper posts to api/
     * plus its own function name, and its observer type fixes the shape Gson parses data into.
     */
    fun getUserInfo(observer: RetrofitObserver<BaseResponse<UserInfoBean>>) = post("getUserInfo", mapOf(), observer)
    fun getUserDoctorsInfo(observer: RetrofitObserver<BaseResponse<DoctorInfoBean>>) = post("getUserDoctorsInfo", mapOf(), observer)
    fun txySgin(observer: RetrofitObserver<BaseResponse<TxSginBean>>) = post("txySgin", mapOf(), observer)
    /**
     * Any-typed data, here and in the other Any-typed wrappers below, goes through Gson's Object
     * adapter and comes back as maps, lists, strings, doubles or booleans.
     */
    fun delUsedGoods(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("delUsedGoods", map, observer)
    fun doctorCollect(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("doctorCollect", map, observer)
    fun doctorsStar(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("doctorsStar", map, observer)
    fun getArticleList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<ArticleListBean>>) = post("getArticleList", map, observer)
    fun getBannerList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<BannerListBean>>) = post("getBannerList", map, observer)
    fun getCatListWeb(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<GetCatListWebBean>>) = post("getCatListWeb", map, observer)
    fun getConsultationRoomList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<GetConsultationRoomBean>>) = post("getConsultationRoomList", map, observer)
    fun getDoctorsAdvisoryInfo(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<GetDoctorsAdvisoryInfo>>) = post("getDoctorsAdvisoryInfo", map, observer)
    fun getDoctorsAdvisoryList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<GetDoctorsAdvisoryList>>) = post("getDoctorsAdvisoryList", map, observer)
    fun getDoctorsInfo(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<GetDoctorsInfoBean>>) = post("getDoctorsInfo", map, observer)
    fun getDoctorsReservationInfo(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<GetConsultationDetailBean>>) = post("getDoctorsReservationInfo", map, observer)
    fun getDoctorsReserveUserList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<DoctorsReserveUserBean>>) = post("getDoctorsReserveUserList", map, observer)
    fun getFans(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<FansBean>>) = post("getFans", map, observer)
    fun getGoodsAttr(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<GetGoodsAttrBean>>) = post("getGoodsAttr", map, observer)
    fun getGoodsInfo(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<GoodsInfoBean>>) = post("getGoodsInfo", map, observer)
    fun getIndexList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<IndexListBean>>) = post("getIndexList", map, observer)
    fun getPrescriptionInfo(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<PrescriptionInfoBean>>) = post("getPrescriptionInfo", map, observer)
    fun getPrescriptionList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<PrescriptionListBean>>) = post("getPrescriptionList", map, observer)
    fun getUsedGoodsNotPageList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<CommenlyGoodsCheckBean>>) = post("getUsedGoodsNotPageList", map, observer)
    fun orderCheckingDiagnosis(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("orderCheckingDiagnosis", map, observer)
    /**
     * data here is a JSON array, parsed as a bare List of OrderCheckingListBean rather than a
     * paging bean with last_page.
     */
    fun orderCheckingList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<List<OrderCheckingListBean>>>) = post("orderCheckingList", map, observer)
    fun orderEvaluation(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("orderEvaluation", map, observer)
    fun sendArticle(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("sendArticle", map, observer)
    /**
     * The one wrapper typed with a nullable Any for data.
     */
    fun setDoctorsAdvice(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any?>>) = post("setDoctorsAdvice", map, observer)
    fun setDoctorsAdvisory(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("setDoctorsAdvisory", map, observer)
    fun setDoctorsInfo(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("setDoctorsInfo", map, observer)
    fun setDoctorsReserveUser(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("setDoctorsReserveUser", map, observer)
    fun setInquiry(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("setInquiry", map, observer)
    fun setPrescription(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("setPrescription", map, observer)
    fun setRealName(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("setRealName", map, observer)
    fun updateImage(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("updateImage", map, observer)
    fun getHospitalDepartment(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<GetHospitalDepartmentBean>>) = post("getHospitalDepartment", map, observer)
    fun getDoctorsList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<DoctorsListBean>>) = post("getDoctorsList", map, observer)
    fun getDepartmentDoctors(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<GetDepartmentDoctors>>) = post("getDepartmentDoctors", map, observer)
    fun searchDoctors(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<SearchDoctors>>) = post("searchDoctors", map, observer)
    fun userConsultationInvite(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("userConsultationInvite", map, observer)
    fun shiftDoctorsAdvisory(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("shiftDoctorsAdvisory", map, observer)
    fun getUserArticleList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<UserArticleListBean>>) = post("getUserArticleList", map, observer)
    /**
     * Doctor comments; getCollegeComment below parses into the same SchoolCommentBean.
     */
    fun getDoctorsCommentList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<SchoolCommentBean>>) = post("getDoctorsCommentList", map, observer)
    /**
     * Parses data as one ArticleListBean.DataBean, the row type of getArticleList's page.
     */
    fun getArticleInfo(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<ArticleListBean.DataBean>>) = post("getArticleInfo", map, observer)
    fun delArticle(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("delArticle", map, observer)
    fun getMoneyList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<MoneyListBean>>) = post("getMoneyList", map, observer)
    fun getWithoutList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<WithoutListBean>>) = post("getWithoutList", map, observer)
    fun getUserScoreLog(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<UserScoreLogBean>>) = post("getUserScoreLog", map, observer)
    fun getOrderList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<OrderListBean>>) = post("getOrderList", map, observer)
    fun orderCheckingUserList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<OrderCheckingUserListBean>>) = post("orderCheckingUserList", map, observer)
    fun getInvoiceList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<MyInvoiceBean>>) = post("getInvoiceList", map, observer)
    fun getGoodsCollectList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<MyGoodsCollect>>) = post("getGoodsCollectList", map, observer)
    fun getCouponList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<GetCouponList>>) = post("getCouponList", map, observer)
    /**
     * Another array-valued data: a bare List of AddressListEntity.
     */
    fun getAddressList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<List<AddressListEntity>>>) = post("getAddressList", map, observer)
    /**
     * data is parsed as a map of string to string, one entry per JSON key.
     */
    fun getService(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Map<String, String>>>) = post("getService", map, observer)
    fun setAutograph(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("setAutograph", map, observer)
    fun setMobile(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("setMobile", map, observer)
    fun setBankCard(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("setBankCard", map, observer)
    fun setAlipay(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("setAlipay", map, observer)
    fun setPassword(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("setPassword", map, observer)
    fun feedback(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("feedback", map, observer)
    fun delAccount(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("delAccount", map, observer)
    fun userCaseAdvisoryRemark(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("userCaseAdvisoryRemark", map, observer)
    fun userConsultationList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<GetDoctorsAdvisoryListBean>>) = post("userConsultationList", map, observer)
    fun userConsultationListInfo(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<UserConsultationListInfoBean>>) = post("userConsultationListInfo", map, observer)
    fun userConsultationadd(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("userConsultationadd", map, observer)
    fun userReservation(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<UserReservationBean>>) = post("userReservation", map, observer)
    /**
     * data is a JSON array of plain strings.
     */
    fun getSignList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<List<String>>>) = post("getSignList", map, observer)
    fun userSign(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = post("userSign", map, observer)
    /**
     * getNoticeList and getDoingsList share DoingsListEntityBean as their data shape.
     */
    fun getNoticeList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<DoingsListEntityBean>>) = post("getNoticeList", map, observer)
    fun getDoingsList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<DoingsListEntityBean>>) = post("getDoingsList", map, observer)
    /**
     * getCollegeList returns a bare list of IndexListBean.CollegeListBean, and getCollegeInfo
     * below a single one.
     */
    fun getCollegeList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<List<IndexListBean.CollegeListBean>>>) = post("getCollegeList", map, observer)
    fun getCollegeInfo(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<IndexListBean.CollegeListBean>>) = post("getCollegeInfo", map, observer)
    fun getCollegeComment(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<SchoolCommentBean>>) = post("getCollegeComment", map, observer)
    fun getGoodsList(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<GetGoodsListBean>>) = post("getGoodsList", map, observer)
    /**
     * Goods comments arrive as a bare list, so no last_page comes with them, unlike the paged
     * beans.
     */
    fun getGoodsComment(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<List<GoodsCommentBean>>>) = post("getGoodsComment", map, observer)
    fun selShopGoods(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<SelShopGoodsBean>>) = post("selShopGoods", map, observer)

    /**
     * Holds the process-wide server root and the cached client.
     */
    companion object {
        // Mutable server root; H5UrlActivity also builds page addresses from it, and changing it
        // makes the next getInstence build a new client.
        var baseUrl = "http://127.0.0.1:8080/"
        // Last built client; replaced, not reused, once its url no longer equals baseUrl.
        private var instance: ApiServerResponse? = null

        // After baseUrl is set to another root, the first call sees instance.url differ, builds a
        // client for the new root and stores it; later calls reuse it until baseUrl changes again.
        // @JvmStatic lets Java call it on the class.
        @JvmStatic
        fun getInstence(): ApiServerResponse = instance?.takeIf { it.url == baseUrl } ?: ApiServerResponse(baseUrl).also { instance = it }
    }
}
