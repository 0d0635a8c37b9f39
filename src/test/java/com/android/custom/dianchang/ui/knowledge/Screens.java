package com.android.custom.dianchang.ui.knowledge;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.bean.Knowledge;
import com.android.custom.dianchang.util.UserManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.ApiServer;

/** Small helpers of the knowledge tests: the list of a kind's page, its rows, and seeding entries. */
final class Screens {
    private Screens() {
    }

    /** The list on the page (KnowLedgeFragment or KnowLedgeMineListFragment) of this kind id. */
    static RecyclerView page(FragmentActivity activity, String kindId) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && kindId.equals(f.getArguments().getString("id")) && f.getView() != null) {
                return f.getView().findViewById(R.id.rv_list);
            }
        }
        return null;
    }

    /** The rows a list holds. */
    @SuppressWarnings("unchecked")
    static <T> List<T> rows(RecyclerView list) {
        return list == null || list.getAdapter() == null ? Collections.emptyList()
                : ((BaseQuickAdapter<T, ?>) list.getAdapter()).getData();
    }

    /** The titles of a knowledge list's rows. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (Object row : rows(list)) {
            titles.add(((Knowledge) row).getTitle());
        }
        return titles;
    }

    /** The text of the latest toast (ToastUtils shows it in a TextView of its own view), or null. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        while (view instanceof ViewGroup) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return ((TextView) view).getText().toString();
    }

    /** Lays the list out and gives its row at this position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the list's row at this position. */
    static void tap(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    /**
     * Saves a field-experience entry of the logged-in user straight on the server, with these
     * files (name to fileType) uploaded to one bsId first.
     */
    static void seedEntry(ApiServer server, String kindId, String powerName, String phenomenon, String... files)
            throws IOException {
        String bsId = "";
        StringBuilder fileIds = new StringBuilder();
        for (int i = 0; i < files.length; i += 2) {
            JsonObject f = call(server, "file/uploadFile", new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", files[i], RequestBody.create(MediaType.parse("application/octet-stream"), new byte[]{1, 2, 3}))
                    .addFormDataPart("bsType", "1").addFormDataPart("fileType", files[i + 1])
                    .addFormDataPart("bsId", bsId).build()).getAsJsonObject();
            bsId = f.get("bsId").getAsString();
            fileIds.append(fileIds.length() == 0 ? "" : ",").append(f.get("fileId").getAsString());
        }
        call(server, "middleGround/saveMiddleGround", new FormBody.Builder().add("klTypeId", kindId)
                .add("powerName", powerName).add("phenomenon", phenomenon).add("cause", "原因")
                .add("id", bsId).add("fileIds", fileIds.toString()).build());
    }

    private static JsonElement call(ApiServer server, String path, RequestBody body) throws IOException {
        Request request = new Request.Builder().url(server.baseUrl() + path).post(body)
                .header("Authorization", "Bearer " + UserManager.getInstance().getToken()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class).get("data");
        }
    }
}
