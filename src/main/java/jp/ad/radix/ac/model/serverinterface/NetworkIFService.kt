package jp.ad.radix.ac.model.serverinterface

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * 通信処理定義
 * （RetrofitはMap<String, ? extends RequestBody>を受け付けないため、ワイルドカードを付けない）
 */
@JvmSuppressWildcards
interface NetworkIFService {
    /**
     * 画像更新 multipart
     * @param params 送信するパラメータを格納したマップ
     * @param file 画像データ
     */
    @Headers("user-agent: AlritViewerAndroid", "x-termid: AlritViewerAndroid")
    @POST("/radix/AlritViewerFileUpload.page")
    @Multipart
    fun getUploadFile(@PartMap params: Map<String, RequestBody>, @Part file: MultipartBody.Part): Call<ResponseBody>

    /**
     * サムネイル更新 multipart
     * @param params 送信するパラメータを格納したマップ
     * @param file サムネイルデータ
     */
    @Headers("user-agent: AlritViewerAndroid", "x-termid: AlritViewerAndroid")
    @POST("/radix/AlritViewerFileUpload.page")
    @Multipart
    fun setThumbnailUploadFile(@PartMap params: Map<String, RequestBody>, @Part file: MultipartBody.Part): Call<ResponseBody>

    /**
     * 添付ファイルアップロード
     * @param ifname 呼び出すIF指定
     * @param params 送信するパラメータを格納したマップ
     * @param file 画像データ
     */
    @Headers("user-agent: AlritViewerAndroid", "x-termid: AlritViewerAndroid")
    @POST("/gwneo/mobile/{ifname}.page")
    @Multipart
    fun getAttachedUploadFile(@Path("ifname") ifname: String, @PartMap params: Map<String, RequestBody>, @Part file: MultipartBody.Part): Call<ResponseBody>

    /**
     * ファイルダウンロード stream
     * @param params 送信するパラメータを格納したマップ
     */
    @Headers("user-agent: AlritViewerAndroid", "x-termid: AlritViewerAndroid")
    @POST("/radix/AlritViewerGetFile.page")
    @FormUrlEncoded
    @Streaming
    fun getDownloadFile(@FieldMap params: Map<String, String>): Call<ResponseBody>

    /**
     * xmlドキュメント取得処理
     * @param ifname 呼び出すIF指定
     * @param params 送信するパラメータを格納したマップ
     */
    @Headers("user-agent: AlritViewerAndroid", "x-termid: AlritViewerAndroid")
    @POST("/gwneo/mobile/{ifname}.page")
    @FormUrlEncoded
    fun getServerResponse(@Path("ifname") ifname: String, @FieldMap params: Map<String, String>): Call<String>

    /**
     * 添付ファイルダウンロード
     * @param ifname 呼び出すIF指定
     * @param params 送信するパラメータを格納したマップ
     */
    @Headers("user-agent: AlritViewerAndroid", "x-termid: AlritViewerAndroid")
    @POST("/gwneo/mobile/{ifname}.page")
    @FormUrlEncoded
    @Streaming
    fun getAttachedDownloadFile(@Path("ifname") ifname: String, @FieldMap params: Map<String, String>): Call<ResponseBody>

    /**
     * フォルダリスト取得処理
     * @param params 送信するパラメータを格納したマップ
     */
    @Headers("user-agent: AlritViewerAndroid", "x-termid: AlritViewerAndroid")
    @POST("/radix/AlritViewerGetFolderInfo.page")
    @FormUrlEncoded
    fun getShareFolderList(@FieldMap params: Map<String, String>): Call<String>

    /**
     * 顧客添付ファイル更新リクエスト
     * @param params 送信するパラメータを格納したマップ
     */
    @POST("/gwneo/webmobile/customer/CustomerUpdateAttachedFile.page")
    @FormUrlEncoded
    fun getCustomerUpdate(@FieldMap params: Map<String, String>): Call<String>

    /**
     * aws ダウンロード用
     * @param fileUrl リクエストで取得したファイルURL
     */
    @GET
    @Streaming
    fun downloadFileAws(@Url fileUrl: String): Call<ResponseBody>

    /**
     * aws upload利用
     * @param content_type イメージタイプ
     * @param fileUrl リクエストで取得したファイルURL
     * @param body 画像データ
     */
    @PUT
    fun uploadFileAws(@Header("Content-Type") content_type: String, @Url fileUrl: String, @Body body: RequestBody): Call<ResponseBody>
}
