package com.android.custom.dianchang.api.factory;

import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Retrofit;

public final class ServiceFactory
{
    //缓存service的线程锁
    private static final Object LOCK = new Object();
    //缓存的token
    private volatile static String sToken;
    //缓存的店铺Id
    private volatile static String sStoreId;
    //缓存的retrofit_service缓存
    private volatile static ConcurrentHashMap<String, Object> sServiceMap = new ConcurrentHashMap<>();
    /**
     * 获取默认的APIService
     *
     * @return Service
     */
    public static <T> T getApiService(Class<T> service)
    {
        return getTypedService(service, true, false);
    }
    public static <T> T getLoginService(Class<T> service)
    {
        return getTypedService(service, false, false);
    }
    public static <T> T getUploadService(Class<T> service)
    {
        return getTypedService(service, true, true);
    }

    public static <T> T getUploadServiceNoSign(Class<T> service)
    {
        return getTypedService(service, false, true);
    }

    /**
     * isUpload takes precedence. Then needSign selects the signed or unsigned upload client, or
     * the API client versus the login client.
     */
    private static <T> T getTypedService(Class<T> service, boolean needSign, boolean isUpload)
    {
        String serviceKey = service.getName();
        // The map keeps one service per interface class name. Each call replaces the entry with
        // the newly created service.
        sServiceMap.get(serviceKey);
        // 每次都重新创建service，结果写入缓存但不从缓存读取
        Retrofit retrofit;
        if (isUpload){
            retrofit = RetrofitFactory.getUploadRetrofit(needSign);
        } else if (needSign)
        {
            retrofit = RetrofitFactory.getRetrofit();
        } else
        {
            retrofit = RetrofitFactory.getLoginRetrofit();
        }
        T convertService = retrofit.create(service);
        sServiceMap.put(serviceKey, convertService);
        return convertService;
    }
    /**
     * Empties the service map while holding LOCK.
     */
    private static void recycle()
    {
        /**
         * 清除所有的缓存
         */
        synchronized (LOCK)
        {
            sServiceMap.clear();
        }
    }
}
