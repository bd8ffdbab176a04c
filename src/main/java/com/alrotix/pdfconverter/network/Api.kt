/*
 * Retrofit service interface for account, payment, WeChat and file-conversion HTTP calls, each
 * returning an RxJava Observable that performs the request when subscribed. Account and payment
 * calls send their inputs as query parameters, and the WeChat calls take a full URL through @Url,
 * so they do not use the base URL. The file calls send an Authorization header with multipart or
 * form-encoded bodies. ApiClient.getRetrofit turns this interface into a working implementation
 * for a given base URL.
 */
package com.alrotix.pdfconverter.network

import com.alrotix.pdfconverter.bean.AliPayBean
import com.alrotix.pdfconverter.bean.CancelUnRegisterBean
import com.alrotix.pdfconverter.bean.ConvertFileData
import com.alrotix.pdfconverter.bean.ConvertFileResponseWrapper
import com.alrotix.pdfconverter.bean.ConvertFilesData
import com.alrotix.pdfconverter.bean.LoginBean
import com.alrotix.pdfconverter.bean.StatusData
import com.alrotix.pdfconverter.bean.UnRegisterBean
import com.alrotix.pdfconverter.bean.UpLoadFileData
import com.alrotix.pdfconverter.bean.UpLoadFilesData
import com.alrotix.pdfconverter.bean.VerifyCodeBean
import com.alrotix.pdfconverter.bean.WeChatBean
import com.alrotix.pdfconverter.bean.WechatInfoBean
import com.alrotix.pdfconverter.bean.WechatTokenBean

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface Api {
    //获取验证码
    @GET("v1.0/online/app/sendcaptcha.php")
    fun getcodeAction(@Query("code") code: String,
                    @Query("mobile") mobile: String,
                    @Query("product_id") product_id: Int,
                    @Query("version") version: Int,
                    @Query("s") s: String):Observable<VerifyCodeBean>

    //登陆注册
    @GET("v1.0/online/app/login.php")
    fun loginAction(@Query("reg_type") reg_type: Int,
                    @Query("product_id") product_id: Int,
                    @Query("username") username: String,
                    @Query("partner_id") partner_id: Int,
                    @Query("uid") uid: String,
                    @Query("version") version: Int,
                    @Query("s") s: String):Observable<LoginBean>

    //微信支付
    @GET("v1.0/online/app/pay.php")
    fun paywechat(@Query("pay") pay: Int,
                  @Query("username") username: String,
                  @Query("mon") mon: Int,
                  @Query("product_id") product_id: Int,
                  @Query("partner_id") partner_id: Int,
                  @Query("fee_id") fee_id: Int,
                  @Query("version") version: Int,
                  @Query("uid") uid: String,
                  @Query("s") s: String):Observable<WeChatBean>
    //支付宝支付
    @GET("v1.0/online/app/pay.php")
    fun payali(@Query("pay") pay: Int,
               @Query("username") username: String,
               @Query("mon") mon: Int,
               @Query("product_id") product_id: Int,
               @Query("partner_id") partner_id: Int,
               @Query("fee_id") fee_id: Int,
               @Query("version") version: Int,
               @Query("uid") uid: String,
               @Query("s") s: String):Observable<AliPayBean>
    //取消注销账号
    @GET("/v1.0/canceldeleteuser.php")
    fun cancelUnRegister(@Query("lc") lc: String,
                         @Query("product_id") product_id: Int,
                         @Query("username") username: String,
                         @Query("version") version: Int,
                         @Query("s") s: String):Observable<CancelUnRegisterBean>

    //注销账号
    @GET("/v1.0/deleteuser.php")
    fun deleteuser(@Query("lc") lc: String,
                   @Query("username") username: String,
                   @Query("product_id") product_id: Int,
                   @Query("version") version: Int,
                   @Query("s") s: String):Observable<UnRegisterBean>

    //微信获取token
    @GET
    fun getwechattoken(@Url url: String,
                      @Query("appid") appid: String,
                      @Query("secret") secret: String,
                      @Query("code") code: String,
                      @Query("grant_type") grant_type: String):Observable<WechatTokenBean>

    //微信获取用户信息
    @GET
    fun getwechatuserinfo(@Url url: String,
                         @Query("access_token") access_token: String,
                         @Query("openid") openid: String):Observable<WechatInfoBean>

    //上传文件
    @Multipart
    @POST("api/upload")
    fun uploadfile(@Header("Authorization") token: String,
                   @Part file: MultipartBody.Part):Observable<ConvertFileResponseWrapper<UpLoadFileData>>
    //上传多文件
    @Multipart
    @POST("api/uploads")
    fun uploadfiles(@Header("Authorization") token: String,
                    @Part filelist: MutableList<MultipartBody.Part>):Observable<ConvertFileResponseWrapper<UpLoadFilesData>>
    //文件转换
    @FormUrlEncoded
    @POST("api/{converttype}")
    fun convert(@Header("Authorization") token: String,
                @Path(value = "converttype",encoded = true) converturl: String,
                @FieldMap params: HashMap<String,Any>):Observable<ConvertFileResponseWrapper<ConvertFileData>>
    //文件转换images
    @FormUrlEncoded
    @POST("api/pdf/images")
    fun convertimage(@Header("Authorization") token: String,
                @Field("fileIds[]") fileIdList: MutableList<String>,
                @Field("names[]") namesList: MutableList<String>,
                @Field("nodeId") nodeId: String):Observable<ConvertFileResponseWrapper<ConvertFilesData>>

    //获取转换状态
    @FormUrlEncoded
    @POST("api/{getstatusurl}")
    fun getstatus(@Header("Authorization") token: String,
                  @Path(value = "getstatusurl", encoded = true) getstatusurl: String,
                  @FieldMap params: HashMap<String,Any>):Observable<ConvertFileResponseWrapper<StatusData>>

    //下载文件
    @Streaming
    @GET("api/{downloadurl}")
    fun downloadFileUrl(@Header("Authorization") token: String,
                        @Path(value = "downloadurl", encoded = true) downloadurl: String,
                        @Query("taskId") taskId: Int,
                        @Query("nodeId") nodeId: String): Observable<ResponseBody>

}
