package com.android.custom.dianchang.api;

import android.text.TextUtils;

import com.android.custom.dianchang.sp.SPManagerDefault;

import java.util.Arrays;
import java.util.Comparator;

public class UrlManager
{

    public static final String URL_API_RELEASE = "https://api-release.example/api/";

    public static final String URL_API_DEBUG = "http://api-debug.example/api/";
    // 测试版地址key
    private static final String KEY_DEBUG_URL = "key_debug_url";
    // 测试版资源地址
    private static final String KEY_DEBUG_MC_URL = "key_debug_mc_url";


    public static void setDebugUrl(String url) {
        // Null or empty input is ignored, so a stored value is never overwritten with a blank one.
        if (url != null && url.length() > 0) {
            SPManagerDefault.getInstance().putString(KEY_DEBUG_URL, url);
        }
    }

    public static void setDebugMCUrl(String url)
    {
        if(TextUtils.isEmpty(url)){
            return;
        }
        SPManagerDefault.getInstance().putString(KEY_DEBUG_MC_URL, url);
    }

    private static String getUrlStr() {
        return getApiUrl().equals(URL_API_RELEASE) ? "正式" : "测试";
    }

    /**
     * Joins the numbers in the order that gives the smallest string. An empty array gives "". For
     * {321, 3, 32} the result is "321323".
     */
    public String printMinNumber(int[] numbers) {
        String[] result = new String[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            result[i] = String.valueOf(numbers[i]);
        }
        Arrays.sort(result, new compareStr());
        String str = "";
        for (String s : result) {
            str += s;
        }
        return str;
    }

    static class compareStr implements Comparator<String> {

        @Override
        public int compare(String str1, String str2) {
            // a goes before b when a+b sorts before b+a. For "3" and "32", "323" < "332", so "32"
            // comes first.
            String ss1 = str1 + str2;
            String ss2 = str2 + str1;
            return ss1.compareTo(ss2);
        }
    }

    public static void main(String[] args) {
        UrlManager urlManager = new UrlManager();
        int[] numbers = new int[3];
        numbers[0] = 321;
        numbers[1] = 3;
        numbers[2] = 32;
        String minNumber = urlManager.printMinNumber(numbers);
        System.out.println(minNumber);

    }


    /**
     * 首页接口路径
     * @return
     */
    public static String getApiUrl() {
        // The address saved by setDebugUrl (服务器设置) wins over the release address.
        return SPManagerDefault.getInstance().getString(KEY_DEBUG_URL, URL_API_RELEASE);
    }


}
