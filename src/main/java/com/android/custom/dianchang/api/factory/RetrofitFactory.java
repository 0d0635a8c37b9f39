package com.android.custom.dianchang.api.factory;

import com.android.custom.dianchang.api.UrlManager;
import com.android.custom.dianchang.api.interceptor.LogInterceptor;
import com.android.custom.dianchang.api.interceptor.RequestInterceptor;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 构造出了3种基础的Retrofit
 */
final class RetrofitFactory
{

    private final static String TAG = "RetrofitFactory";

    /**
     * Plain API and login calls use 15-second limits; uploads use 60 seconds.
     */
    private static final int CONNECT_TIMEOUT = 15;

    private static final int READ_TIMEOUT = 15;

    private static final int WRITE_TIMEOUT = 15;

    private static final int UPLOAD_CONNECT_TIMEOUT = 60;

    private static final int UPLOAD_READ_TIMEOUT = 60;

    private static final int UPLOAD_WRITE_TIMEOUT = 60;


    /**
     * 获取API 网络请求对象
     *
     * @return 返回网络对象
     */
    static Retrofit getRetrofit()
    {
        // OkHttp application interceptors run in the order added. Here LogInterceptor sees the
        // request after RequestInterceptor has handled it; getUploadRetrofit adds them in the
        // opposite order.
        return new Retrofit.Builder()
                .baseUrl(UrlManager.getApiUrl())
                .client(
                        new OkHttpClient()
                                .newBuilder()
                                .addInterceptor(new RequestInterceptor(true, false))
                                .addInterceptor(new LogInterceptor())
                                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                                .build()
                )
                .addConverterFactory(JsonConverterFactory.create(getGson()))
                .build();
    }

    /**
     * 获取登陆api请求对象
     *
     * @return
     */
    static Retrofit getLoginRetrofit()
    {
        return new Retrofit.Builder()
                .baseUrl(UrlManager.getApiUrl())
                .client(new OkHttpClient()
                        .newBuilder()
                        .addInterceptor(new RequestInterceptor(false, false))
                        .addInterceptor(new LogInterceptor())
                        .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                        .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                        .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                        .build())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .build();
    }

    /**
     * 获取图片上传接口
     *
     * @return 返回网络请求对象
     */
    static Retrofit getUploadRetrofit(boolean needSign)
    {
        // needSign picks both the RequestInterceptor flag and the converter, matching getRetrofit
        // when true and getLoginRetrofit when false.
        return new Retrofit.Builder()
                .baseUrl(UrlManager.getApiUrl())
                .addConverterFactory(needSign ? JsonConverterFactory.create(getGson()) : GsonConverterFactory.create(getGson()))
                .client(new OkHttpClient()
                        .newBuilder()
                        .addInterceptor(new LogInterceptor())
                        .addInterceptor(new RequestInterceptor(needSign,true))
                        .connectTimeout(UPLOAD_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                        .readTimeout(UPLOAD_READ_TIMEOUT, TimeUnit.SECONDS)
                        .writeTimeout(UPLOAD_WRITE_TIMEOUT, TimeUnit.SECONDS)
                        .build())
                .build();
    }

    /**
     * A fresh default-configured Gson on every call.
     */
    private static Gson getGson()
    {
        return new Gson();
    }
}
