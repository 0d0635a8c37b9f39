/*
 * Declares the server endpoints as a Retrofit interface. Each method is a suspend function that
 * sends a POST to a path relative to the client's base URL and decodes the reply into
 * BaseResponse<T>. List endpoints page through pageNum and pageSize and return PagingData. Plain
 * calls send form-encoded @Field values, while the photo and file uploads send multipart bodies
 * whose parts the caller builds as RequestBody and MultipartBody.Part. Methods with no arguments
 * leave out @FormUrlEncoded, because Retrofit rejects a form-encoded method that has no field.
 */
package com.android.custom.dianchang.api

import com.android.custom.dianchang.api.response.BaseResponse
import com.android.custom.dianchang.api.response.PagingData
import com.android.custom.dianchang.bean.BeanAgent
import com.android.custom.dianchang.bean.ContactDetail
import com.android.custom.dianchang.bean.ContactOut
import com.android.custom.dianchang.bean.Home
import com.android.custom.dianchang.bean.Knowledge
import com.android.custom.dianchang.bean.KnowledgeKind
import com.android.custom.dianchang.bean.KpiRank
import com.android.custom.dianchang.bean.MessageBean
import com.android.custom.dianchang.bean.MiddleDetail
import com.android.custom.dianchang.bean.Order
import com.android.custom.dianchang.bean.OrderReport
import com.android.custom.dianchang.bean.ServerConfigBean
import com.android.custom.dianchang.bean.UpdateAppBean
import com.android.custom.dianchang.bean.UploadFile
import com.android.custom.dianchang.bean.User
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

interface ApiService {

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("appUser/token")
    suspend fun login(@Field("account") account: String, @Field("password") password: String): BaseResponse<String>

    /**
     * 校验服务器地址
     */
    @FormUrlEncoded
    @POST("agent/checkAgentUrl")
    suspend fun checkAgentUrl(@Field("url") url: String): BaseResponse<BeanAgent>

    /**
     * 获取banner
     */
    @FormUrlEncoded
    @POST("common/getBannerInfos")
    suspend fun getBannerInfos(@Field("identify") identify: String): BaseResponse<Home>

    /**
     * 获取待确认工单数
     */
    @POST("order/confirmOrderNum")
    suspend fun confirmOrderNum(): BaseResponse<Int>

    /**
     * 获取未读消息
     */
    @POST("content/getUnReadMessageCount")
    suspend fun getUnReadMessageCount(): BaseResponse<Int>

    /**
     * 应用角标数
     */
    @POST("common/cornerMarkNum")
    suspend fun cornerMarkNum(): BaseResponse<Int>

    /**
     * 经销商注册
     */
    @FormUrlEncoded
    @POST("agent/registerAgent")
    suspend fun agentRegist(
        @Field("akmid") akmid: String,
        @Field("validity") validity: String?,
        @Field("address") address: String,
        @Field("companyAddress") companyAddress: String,
        @Field("companyName") companyName: String,
        @Field("uses") uses: String,
        @Field("belongingName") belongingName: String,
        @Field("belongingMobile") belongingMobile: String,
        @Field("installersName") installersName: String,
        @Field("installersMobile") installersMobile: String,
        @Field("location") location: String?,
        @Field("url") url: String
    ): BaseResponse<String>

    /**
     * 经销商注册规则
     */
    @POST("agent/getAgentRule")
    suspend fun getAgentRule(
    ): BaseResponse<Boolean>

    /**
     * 位置上报
     */
    @FormUrlEncoded
    @POST("common/reportLocation")
    suspend fun reportLocation(@Field("location") location: String): BaseResponse<Boolean>

    /**
     * 获取个人信息
     */
    @POST("appUser/getUserInfo")
    suspend fun getUserInfo(): BaseResponse<User>

    /**
     * 订单列表
     */
    @FormUrlEncoded
    @POST("order/getOrderInfos")
    suspend fun getOrderInfos(
        @Field("type") type: Int?,
        @Field("pageNum") pageNum: Int?,
        @Field("pageSize") pageSize: Int?
    ): BaseResponse<PagingData<Order>>

    /**
     * 获取中间画面详情
     */
    @FormUrlEncoded
    @POST("middleGround/getMiddleGround")
    suspend fun getMiddleGround(
        @Field("id") id: String
    ): BaseResponse<MiddleDetail>

    /**
     * 获取中间画面列表
     */
    @FormUrlEncoded
    @POST("middleGround/getMiddleGrounds")
    suspend fun getMiddleGrounds(
        @Field("klTypeId") klTypeId: String?, @Field("pageNum") pageNum: Int?, @Field("pageSize") pageSize: Int?
    ): BaseResponse<PagingData<MiddleDetail>>

    /**
     * 保存中间画面设置配置
     */
    @FormUrlEncoded
    @POST("middleGround/saveMiddleGround")
    suspend fun saveMiddleGround(
        @FieldMap map: HashMap<String,String>
    ): BaseResponse<String>

    /**
     * 获取知识库类型主分类
     */
    @FormUrlEncoded
    @POST("content/getKnowledgeTypes")
    suspend fun getKnowledgeTypes(
        @FieldMap map: HashMap<String,String>
    ): BaseResponse<ArrayList<KnowledgeKind>>

    /**
     * 获取知识库列表
     */
    @FormUrlEncoded
    @POST("content/getKnowledgeBase")
    suspend fun getKnowledgeBase(
        @Field("klTypeId") klTypeId: String?, @Field("pageNum") pageNum: Int?, @Field("pageSize") pageSize: Int?, @Field("search") search: String? = ""
    ): BaseResponse<PagingData<Knowledge>>

    /**
     * 获取知识库详情
     */
    @FormUrlEncoded
    @POST("content/getKnowledgeBaseDetail")
    suspend fun getKnowledgeBaseDetail(
        @Field("id") id: String
    ): BaseResponse<Knowledge>

    /**
     * 获取热搜关键字
     */
    @FormUrlEncoded
    @POST("history/getKeyWords")
    suspend fun getKeyWords(
        @Field("type") type: Int?
    ): BaseResponse<ArrayList<String>>

    /**
     * 删除热搜关键字
     */
    @FormUrlEncoded
    @POST("history/delKeyWord")
    suspend fun delKeyWord(
        @Field("type") type: Int?
    ): BaseResponse<Boolean>

    /**
     * 获取消息列表
     */
    @FormUrlEncoded
    @POST("content/getMessages")
    suspend fun getMessages(
        @Field("pageNum") pageNum: Int?, @Field("pageSize") pageSize: Int?
    ): BaseResponse<PagingData<MessageBean>>


    /**
     * 获取消息详情
     */
    @FormUrlEncoded
    @POST("content/getMessageDetail")
    suspend fun getMessageDetail(
        @Field("id") id: Int?
    ): BaseResponse<MessageBean>

    /**
     * 获取通讯录列表
     */
    @FormUrlEncoded
    @POST("appUser/getContacts")
    suspend fun getContacts(
        @FieldMap map: HashMap<String,String>
    ): BaseResponse<ArrayList<ContactOut>>

    /**
     * 获取通讯录详情
     */
    @FormUrlEncoded
    @POST("appUser/getContact")
    suspend fun getContact(
        @FieldMap map: HashMap<String,String>
    ): BaseResponse<ContactDetail>

    /**
     * 获取考核排名
     */
    @FormUrlEncoded
    @POST("kpi/getKPIRanks")
    suspend fun getKPIRanks(
        @FieldMap map: HashMap<String,String>
    ): BaseResponse<ArrayList<KpiRank>>

    /**
     * 获取工作报告列表
     */
    @FormUrlEncoded
    @POST("order/getOrderWorkReports")
    suspend fun getOrderWorkReports(
        @Field("orderId") orderId: Int?, @Field("pageNum") pageNum: Int?, @Field("pageSize") pageSize: Int?
    ): BaseResponse<PagingData<OrderReport>>

    /**
     * 获取工作报告详情
     */
    @FormUrlEncoded
    @POST("order/getOrderWorkReport")
    suspend fun getOrderWorkReport(
        @Field("id") reportId: Long?
    ): BaseResponse<OrderReport>

    /**
     * 保存工作报告
     */
    @FormUrlEncoded
    @POST("order/saveOrderWorkReport")
    suspend fun saveOrderWorkReport(
        @Field("orderId") orderId: Int?, @Field("workCont") workCont: String, @Field("remark") remark: String,
        @Field("id") bsId: String, @Field("fileIds") fileIds: String
    ): BaseResponse<Boolean>

    /**
     * 获取工单详情
     */
    @FormUrlEncoded
    @POST("order/getOrderInfo")
    suspend fun getOrderInfo(
        @Field("id") id: Int?
    ): BaseResponse<Order>

    /**
     * 关闭工单
     */
    @FormUrlEncoded
    @POST("order/closeOrder")
    suspend fun closeOrder(
        @Field("orderId") orderId: Int?, @Field("workCont") workCont: String, @Field("remark") remark: String,
        @Field("bsId") bsId: String, @Field("fileIds") fileIds: String, @Field("fee") fee: String
    ): BaseResponse<Boolean>

    /**
     * 确认工单
     */
    @FormUrlEncoded
    @POST("order/confirmOrder")
    suspend fun confirmOrder(
        @Field("id") id: Int?
    ): BaseResponse<Boolean>

    /**
     * 获取服务器设置
     */
    @POST("common/getServerSet")
    suspend fun getServerSet(): BaseResponse<ServerConfigBean>

    /**
     * 获取版本信息
     */
    @POST("common/getVersionInfo")
    suspend fun getVersionInfo(): BaseResponse<UpdateAppBean>

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @POST("appUser/updateUserPwd")
    suspend fun updateUserPwd(
        @Field("oldPassword") oldPassword: String,
        @Field("password") password: String
    ): BaseResponse<Boolean>

    /**
     * 修改头像
     */
    @Multipart
    @POST("appUser/updateUserPhoto")
    suspend fun updateUserPhoto(
        @Part("identify") identify: RequestBody,
        @Part file: MultipartBody.Part
    ): BaseResponse<String>

    /**
     * 上传文件
     */
    @Multipart
    @POST("file/uploadFile")
    suspend fun uploadFile(
        @PartMap map: HashMap<String,RequestBody>
    ): BaseResponse<UploadFile>

    /**
     * 上传文件2
     */
    @Multipart
    @POST("file/uploadFile")
    suspend fun uploadFile(
        @Part("identify") identify:RequestBody,
        @Part("bsId") bsId:RequestBody,
        @Part("bsType") bsType:RequestBody,
        @Part("fileType") fileType:RequestBody,
        @Part file: MultipartBody.Part
    ): BaseResponse<UploadFile>

    /**
     * 退出登录
     */
    @POST("appUser/loginOut")
    suspend fun loginOut(): BaseResponse<Boolean>

}
