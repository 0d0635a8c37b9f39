/*
 * OkHttp interceptor that adds a Bearer Authorization header to every request and, unless created
 * for uploads, rewrites GET queries and POST bodies. Parameters are gathered into a TreeMap, so
 * they are sorted by key, and pairs with an empty key or value are dropped. generateSignString
 * encrypts that sorted map with the stored token through AppSecurityUtil, and yields "" when there
 * is no token or encryption throws. A rewritten GET carries only the ywParameter query. A
 * rewritten POST becomes a form body with either the single ywParameter field or, when signing is
 * off, the plain sorted fields; in both cases the device's Android ID is added under identify
 * first.
 */
package com.android.custom.dianchang.api.interceptor;

import android.text.TextUtils;

import com.android.custom.dianchang.App;
import com.android.custom.dianchang.util.AppSecurityUtil;
import com.android.custom.dianchang.util.DeviceUtils;
import com.android.custom.dianchang.util.Logger;
import com.android.custom.dianchang.util.UserManager;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class RequestInterceptor implements Interceptor {

    private static final String TAG = "Http";

    private static final boolean DEBUG = App.INSTANCE.isDebug();

    private static final String SIGN_KEY;


    /**
     * When false, POST bodies are sent as plain sorted form fields instead of one encrypted field;
     * GET queries ignore this flag.
     */
    private boolean mNeedSign = true;

    /**
     * When true, bodies and queries pass through unchanged and only the Authorization header is
     * added, which keeps upload bodies such as multipart intact.
     */
    private boolean mIsUpLoad = false;

    static {
        SIGN_KEY = "YOUR_SIGN_KEY";
    }


    public RequestInterceptor(boolean needSign, boolean isUpload) {
        this.mNeedSign = needSign;
        this.mIsUpLoad = isUpload;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();

        Request.Builder builder = request.newBuilder();
        addCommonHeaders(builder);

        String method = request.method();
        if (!mIsUpLoad) {
            // Methods other than GET and POST (for example PUT or DELETE) get only the header and
            // keep their original body and URL.
            if ("GET".equalsIgnoreCase(method)) {
                convertGetQuery(request, builder);
            } else if ("POST".equalsIgnoreCase(method)) {
                convertPostBody(request, builder);
            }
        }
        return chain.proceed(builder.build());
    }

    @SuppressWarnings("unchecked")
    private void convertPostBody(Request request, Request.Builder builder) {
        RequestBody requestBody = request.body();
        Gson gson = new Gson();
        TreeMap<String, String> map = new TreeMap<>();
        // encodedName and encodedValue keep the percent-encoding, and addEncoded later re-adds the
        // pairs as-is, so values are not encoded twice.
        if (requestBody instanceof FormBody) {
            FormBody formBody = (FormBody) requestBody;
            if (formBody != null) {
                for (int i = 0, size = formBody.size(); i < size; i++) {
                    String key = formBody.encodedName(i);
                    String value = String.valueOf(formBody.encodedValue(i));
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        map.put(key, value);
                    }
                }
            }
        } else {
            // Any body that is not a form is read as a JSON object; if writing fails or the body
            // is null, the exception is only printed and the buffer stays empty.
            Buffer requestBuffer = new Buffer();

            try {
                requestBody.writeTo(requestBuffer);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With a raw HashMap, Gson parses JSON numbers as Double, so {"page":1} arrives as
            // "1.0". Empty input makes fromJson return null, which leaves the map empty.
            HashMap<String, String> jsonParams = gson.fromJson(requestBuffer.readUtf8(), HashMap.class);
            if (jsonParams != null) {
                Set<String> keySet = jsonParams.keySet();
                if (keySet != null) {
                    for (Object rawKey : keySet) {
                        String key = rawKey == null ? "" : String.valueOf(rawKey);
                        Object rawValue = jsonParams.get(rawKey);
                        String value = rawValue == null ? "" : String.valueOf(rawValue);
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            map.put(key, value);
                        }
                    }
                }
            }
        }

        // identify is added after the incoming pairs, so it replaces any identify the caller sent
        // and is part of the signed input.
        String uniqueId = DeviceUtils.getAndroidId(App.INSTANCE.getContext());
        if (uniqueId != null && uniqueId.trim().length() != 0) {
            map.put("identify", uniqueId);
        }

        FormBody.Builder newFormBody = new FormBody.Builder();
        // When signing, the whole sorted map is encrypted into one field, and that field is the
        // only one posted.
        if (mNeedSign) {
            String sign = generateSignString(map);
            map.put("ywParameter", sign);
            Logger.d("http", "加密后的参数是：" + sign);
            newFormBody.addEncoded("ywParameter", sign);
        } else {

            Logger.i("不需要加密，传入的参数是:"+map);

            Set<Map.Entry<String, String>> entries = map.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                newFormBody.addEncoded(entry.getKey(), entry.getValue());
            }
        }
        // post() swaps in the new form body; the URL and the headers added earlier are kept.
        builder.post(newFormBody.build());
    }

    /**
     * Public and static so other code can sign a map the same way. A null token throws on
     * isEmpty(), and that is caught, so the result is "" in that case too.
     */
    public static String generateSignString(TreeMap<String, String> map) {
        Logger.i("http", "加密前传入的参数是:" + map);
        try {
            String token = UserManager.getInstance().getToken();
            if (!token.isEmpty()) {
                return AppSecurityUtil.buildEncryptData(token, map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    @SuppressWarnings("unchecked")
    private void convertGetQuery(Request request, Request.Builder builder) {
        HttpUrl oldHttpUrl = request.url();
        Set<String> queryParams = oldHttpUrl.queryParameterNames();
        TreeMap<String, String> map = new TreeMap<>();
        HttpUrl.Builder httpUrlBuilder = oldHttpUrl.newBuilder();
        for (String queryParam : queryParams) {
            // queryParameter returns only the first value of a repeated name, so later values are
            // dropped from the signed map.
            String queryParamValue = oldHttpUrl.queryParameter(queryParam);
            if (!TextUtils.isEmpty(queryParam) && !TextUtils.isEmpty(queryParamValue)) {
                map.put(queryParam, queryParamValue);
            }
            httpUrlBuilder.removeAllQueryParameters(queryParam);
        }
        httpUrlBuilder.addQueryParameter("ywParameter", generateSignString(map));
        builder.url(httpUrlBuilder.build());
    }


    /**
     * An empty token gives the header "Bearer " and a null token gives "Bearer null"; addHeader
     * appends, so any Authorization header already on the request stays as well.
     */
    private void addCommonHeaders(Request.Builder builder) {
        String token = UserManager.getInstance().getToken();
        // the token itself is masked so it never ends up in the log
        Logger.d("http", "token值："+(TextUtils.isEmpty(token) ? "" : "***"));
        builder.addHeader("Authorization", "Bearer "+token);
    }
}
