/*
 * Builds Retrofit clients and the request parameters for one kind of server call, chosen by Type.
 * The constructor fixes the type and the caller's values, and setOtherAlritParameter, if called
 * before getRetrofit or getParams, redirects oldAlrit calls to another host and login. getRetrofit
 * takes its host from getBaseUrl, while getParams lays the type's stored credentials under the
 * caller's values, and getUploadParams wraps that same map as text parts. Stored settings are read
 * again on every call.
 */
package jp.ad.radix.ac.model.serverinterface;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import android.os.Handler;
import android.os.Looper;

import jp.ad.radix.ac.model.constant.Const;
import jp.ad.radix.ac.model.utility.preferences.PrefSettingUtil;
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 通信クライアント生成
 * <p>
 * login, cloud: 接続先サーバ(CURRENT_SERVER)の /gwneo/... を呼び出す。
 * oldAlrit: ALRIT(https://ALRIT_DDNS:ALRIT_PORT)の /radix/... を呼び出す。
 * aws: 署名付きURLを @Url で渡す(ベースURLは使われない)。
 * <p>
 * 送信パラメータは種別ごとの認証情報に呼出元の値を重ねたもの(同じキーは呼出元の値)。
 */
public class RetrofitClientApp {

    /**
     * 接続先種別
     */
    public enum Type {
        /**
         * getBaseUrl sends cloud and login to the same CURRENT_SERVER; only getParams tells them
         * apart.
         */
        cloud,
        login,
        oldAlrit,
        aws
    }

    /**
     * One OkHttpClient is shared by every Retrofit this class builds, so they share its connection
     * pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    // コールバックはメインスレッドで実行(画面更新のため)
    private static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);

    /**
     * Content type of each text part that getUploadParams makes from a parameter.
     */
    private static final MediaType TEXT = MediaType.parse("text/plain");
    private static final MediaType MULTIPART = MediaType.parse("multipart/form-data");

    private final Type mType;
    /**
     * The caller's map is kept by reference and read only when getParams runs, so changes made to
     * it before then are sent.
     */
    private final Map<String, ?> mValues;

    // 他ユーザーの共有フォルダ用ALRIT情報(setOtherAlritParameterで設定)
    private String mOtherDdns;
    /**
     * Never empty once set, because setOtherAlritParameter puts 443 in place of a null or empty
     * port.
     */
    private String mOtherPort;
    private String mOtherLoginId;
    private String mOtherPassword;

    /**
     * @param type   接続先種別
     * @param values 送信パラメータ(null値は空文字で送信)
     */
    public RetrofitClientApp(Type type, Map<String, ?> values) {
        mType = type;
        mValues = values;
    }

    /**
     * 型引数なしの HashMap() を渡す呼出元用(Kotlinが値の型を推論できるように)
     *
     * @param type   接続先種別
     * @param values 送信パラメータ
     */
    public RetrofitClientApp(Type type, HashMap<String, ? super String> values) {
        // The cast selects the Map constructor, so both overloads behave the same.
        this(type, (Map<String, ?>) values);
    }

    /**
     * 他ユーザーの共有フォルダがあるALRITへ接続先と認証情報を切り替える。
     * ポート未指定はログイン時と同じく443。
     *
     * @param ddns     ALRITのホスト名
     * @param port     ALRITのポート
     * @param loginId  ALRITのログインID
     * @param password ALRITのパスワード
     */
    public void setOtherAlritParameter(String ddns, String port, String loginId, String password) {
        // A non-null ddns is what switches getBaseUrl and getParams to these values; a null ddns
        // leaves the stored ALRIT settings in use.
        mOtherDdns = ddns;
        mOtherPort = (port == null || port.isEmpty()) ? "443" : port;
        mOtherLoginId = loginId;
        mOtherPassword = password;
    }

    /**
     * @return 種別に応じたベースURLのRetrofit
     * @throws IllegalArgumentException ベースURLが不正な場合("Illegal URL: ...")
     */
    public Retrofit getRetrofit() {
        // The base URL is rebuilt on each call, so a changed server setting applies to the next
        // Retrofit built.
        String baseUrl = getBaseUrl();
        // HttpUrl.parse returns null rather than throwing on an unreadable URL, so the check below
        // reports the bad value.
        HttpUrl url = HttpUrl.parse(baseUrl);
        if (url == null) {
            throw new IllegalArgumentException("Illegal URL: " + baseUrl);
        }
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(CLIENT)
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
    }

    /**
     * @return 送信パラメータ(FormUrlEncoded用)
     */
    public Map<String, String> getParams() {
        // LinkedHashMap keeps insertion order: stored credentials come first, and a caller key
        // equal to one of them replaces its value but keeps its position.
        Map<String, String> params = new LinkedHashMap<>();
        switch (mType) {
            case login:
                params.put("login_device", "android");
                params.put("version", PrefSystemUtil.INSTANCE.load(PrefSystemUtil.SysConst.VERSION));
                params.put("uuid", PrefSystemUtil.INSTANCE.load(PrefSystemUtil.SysConst.UUID));
                break;
            case cloud:
                params.put("login_company", PrefSettingUtil.INSTANCE.load(PrefSettingUtil.SetConst.LOGIN_COMPANY));
                params.put("login_user", PrefSettingUtil.INSTANCE.load(PrefSettingUtil.SetConst.LOGIN_NAME));
                params.put("login_password", PrefSettingUtil.INSTANCE.loadDecrypt(PrefSettingUtil.SetConst.LOGIN_PASSWORD));
                params.put("uuid", PrefSystemUtil.INSTANCE.load(PrefSystemUtil.SysConst.UUID));
                break;
            case oldAlrit:
                // ALRITのMobileAutoLoginと同じ認証項目
                if (mOtherDdns != null) {
                    params.put("loginId", mOtherLoginId);
                    params.put("password", mOtherPassword);
                } else {
                    params.put("loginId", PrefSettingUtil.INSTANCE.load(PrefSettingUtil.SetConst.LOGIN_NAME));
                    params.put("password", PrefSettingUtil.INSTANCE.loadDecrypt(PrefSettingUtil.SetConst.LOGIN_PASSWORD));
                }
                params.put("gwUserId", PrefSettingUtil.INSTANCE.load(PrefSettingUtil.SetConst.LOGIN_ID));
                params.put("uuid", PrefSystemUtil.INSTANCE.load(PrefSystemUtil.SysConst.UUID));
                break;
            // aws adds no stored credentials, so only the caller's values are sent.
            default:
                break;
        }
        // With null values, only the stored credentials are sent.
        if (mValues != null) {
            // FieldMap/PartMap はnull値を受け付けない
            for (Map.Entry<String, ?> entry : mValues.entrySet()) {
                // Null keys are dropped, a null value becomes "", and other values go through
                // toString, so the number 5 is sent as "5".
                if (entry.getKey() == null) continue;
                params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
            }
        }
        return params;
    }

    /**
     * @return 送信パラメータ(Multipart用)
     */
    public Map<String, RequestBody> getUploadParams() {
        // Each parameter becomes a text/plain part under the same key, in the order getParams
        // gives.
        Map<String, RequestBody> parts = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : getParams().entrySet()) {
            parts.put(entry.getKey(), RequestBody.create(TEXT, entry.getValue()));
        }
        return parts;
    }

    /**
     * @param callbacks 進捗通知先
     * @param partName  パート名
     * @param filePath  送信ファイル
     * @return 進捗通知付きのファイルパート
     */
    public MultipartBody.Part getUploadMultipart(ProgressRequestBody.UploadCallbacks callbacks, String partName, String filePath) {
        File file = new File(filePath);
        // The filename sent is the last path segment, so "/a/b/photo.jpg" is sent as "photo.jpg".
        return MultipartBody.Part.createFormData(partName, file.getName(), new ProgressRequestBody(file, callbacks));
    }

    /**
     * @param filePath サムネイル元ファイル
     * @return ファイルパート(upload_file)
     */
    public MultipartBody.Part getThumbnailUploadMultipart(String filePath) {
        File file = new File(filePath);
        // Unlike getUploadMultipart, the part name is fixed and no progress is reported.
        return MultipartBody.Part.createFormData("upload_file", file.getName(), RequestBody.create(MULTIPART, file));
    }

    private String getBaseUrl() {
        switch (mType) {
            case oldAlrit:
                if (mOtherDdns != null) {
                    return "https://" + mOtherDdns + ":" + mOtherPort;
                }
                return "https://" + PrefSettingUtil.INSTANCE.load(PrefSettingUtil.SetConst.ALRIT_DDNS) + ":" +
                        PrefSettingUtil.INSTANCE.load(PrefSettingUtil.SetConst.ALRIT_PORT);
            case aws:
                // getRetrofit still parses this value, so it must be a well-formed URL.
                return Const.PRODUCT_SERVER.get();
            default:
                // Both cloud and login reach this branch.
                return PrefSystemUtil.INSTANCE.load(PrefSystemUtil.SysConst.CURRENT_SERVER);
        }
    }
}
