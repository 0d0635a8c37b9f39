/*
 * OkHttp interceptor that, in debug builds, logs the outgoing request (URL, connection, headers,
 * body) and the response with its elapsed time. In every build it reads the whole response body
 * into a string. If that string is empty, it clears the stored user and opens LoginActivity. It
 * then returns a rebuilt response whose fresh body holds the same content and media type, because
 * the original body stream can be read only once.
 */
package com.android.custom.dianchang.api.interceptor;

import android.content.Intent;
import android.text.TextUtils;

import com.android.custom.dianchang.App;
import com.android.custom.dianchang.ui.login.LoginActivity;
import com.android.custom.dianchang.util.Logger;
import com.android.custom.dianchang.util.UserManager;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class LogInterceptor implements Interceptor {

    private static final String TAG = "Http";

    /**
     * Read once when the class loads, so a later change to the debug flag has no effect on
     * logging.
     */
    private static final boolean LOGGABLE = App.INSTANCE.isDebug();

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        if(LOGGABLE){
            HttpUrl httpUrl = request.url();

            Connection connection = chain.connection();
            Headers headers = request.headers();

            String contentBody = "";

            final RequestBody requestBody = request.body();
            try {
                Buffer requestBuffer = new Buffer();
                // A request with no body (such as a GET) leaves the buffer empty, so the logged
                // body stays "".
                if (requestBody != null) requestBody.writeTo(requestBuffer);
                contentBody = requestBuffer.readString(Charset.forName("utf-8"));
            }catch (IOException e){
                e.printStackTrace();
            }
            Logger.d(TAG, "Request Url:" + httpUrl +"\n"
                    + "Connection:"+connection + "\n"
                    + "Headers:" + headers.toString() + "\n"
                    + "Body:" + contentBody);
        }

        final long startNs = System.nanoTime();
        final Response response = chain.proceed(request);
        // Dividing by 1E6 turns nanoseconds into milliseconds for the log: for example, 2,500,000
        // ns prints as 2.5.
        final long tookNs = System.nanoTime() - startNs;
        ResponseBody responseBody = response.body();
        MediaType mediaType = responseBody.contentType();
        // string() consumes the body stream, which is why a new body is built from content further
        // down.
        String content = response.body().string();
        if(LOGGABLE){
            HttpUrl httpUrl = response.request().url();

            int statusCode = response.code();
            Logger.longLog(TAG, "Response - Request Url:" + httpUrl +"\n"
                    +"Time Used:"+ (tookNs / 1E6) + "\n"
                    + "Response Code:"+statusCode + "\n"
                    + "Response Content:" + content);
        }

        // An empty body, with any status code, is treated as a lost session: the user is cleared
        // and the login screen is opened.
        if(TextUtils.isEmpty(content)){
            UserManager.getInstance().clearUser();
            Intent intent = new Intent(App.INSTANCE.getContext(), LoginActivity.class);
            // NEW_TASK lets startActivity work from a context that is not an Activity, as an
            // interceptor has no activity of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.INSTANCE.getContext().startActivity(intent);
        }

        // The new body wraps the already-read string, so later callers can still read it; the
        // consumed original response is closed only after the copy exists.
        Response newResponse = response.newBuilder().body(ResponseBody.create(mediaType, content)).build();
        response.close();
        return newResponse;
    }
}
