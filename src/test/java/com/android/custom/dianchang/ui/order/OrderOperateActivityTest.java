/*
 * Covers the screen for submitting a work report or closing an order, reached from order 3's
 * detail through its more menu. Helpers open that screen, type into its fields and feed file picks
 * back as picker results, using FileProvider content URIs or raw file URIs. Submissions are
 * checked against the server's reports and orders tables. The cases cover uploaded file entries, a
 * resend after a failed upload, closing with a fee, and the local refusals that stop a submit
 * before anything is sent.
 */
package com.android.custom.dianchang.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.ui.order.detail.OrderDetailActivity;
import com.android.custom.dianchang.ui.order.operate.OrderOperateActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import droidninja.filepicker.FilePickerConst;

@RunWith(RobolectricTestRunner.class)
public class OrderOperateActivityTest extends OrderTestBase {

    /** Opens order 3's detail, its more menu and the given row, then the screen that row starts. */
    private OrderOperateActivity operate(int menuRow) throws Exception {
        OrderDetailActivity detail = openDetail(3, 1, "法库北风电场");
        detail.findViewById(R.id.rightImageView).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(menuRow).performClick();
        // Picking a row must dismiss the menu before the next screen starts.
        assertFalse(menu.isShowing());
        Intent started = nextStarted();
        assertEquals(3, started.getIntExtra("order_id", -1));
        // The started intent is opened as a real activity, so the test works on the same screen
        // the app would show.
        return (OrderOperateActivity) open(started);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Picks a file the way the picker returns it to the screen. */
    private static void pick(Activity screen, int button, Intent result) {
        screen.findViewById(button).performClick();
        // Takes the intent the button launched for a result, then delivers RESULT_OK with the
        // given data through the shadow, which routes it to the screen's onActivityResult with the
        // matching request code.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
    }

    private static Uri content(File file) {
        // The authority must match a FileProvider declared for the app and the file must lie in a
        // path it exposes, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.android.custom.dianchang.provider", file);
    }

    private JsonObject lastReport() {
        JsonArray reports = server.table("reports");
        // The last row is the newest report, so this assumes the table is not empty.
        return reports.get(reports.size() - 1).getAsJsonObject();
    }

    @Test
    public void workReportUploadsItsFilesAndIsSaved() throws Exception {
        // test files outside the cache dir, which the app clears once in the background
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "site.png");
        // A blank 40 by 30 PNG is enough to exercise the image upload path.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        File note = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
        Files.write(note.toPath(), "偏航电机测量记录".getBytes(StandardCharsets.UTF_8));

        OrderOperateActivity screen = operate(R.id.tv_report);
        assertEquals("法库北风电场", text(screen.getWindow().getDecorView(), R.id.tv_power_name));
        // The fee section stays hidden for a plain report; only the close flow shows it.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_fee).getVisibility());
        type(screen, R.id.et_work_content, "更换2号偏航电机");
        type(screen, R.id.et_input, "明日复查");
        // picked as the system picker hands them back, as content: URIs
        pick(screen, R.id.tv_add_picture, new Intent().putParcelableArrayListExtra(
                FilePickerConst.KEY_SELECTED_MEDIA, new ArrayList<>(List.of(content(picture)))));
        // A single attachment comes back as the intent's data URI, whereas the multi-select tests
        // return ClipData.
        pick(screen, R.id.tv_add_attach, new Intent().setData(content(note)));
        // The picture list holds the one image picked.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.rv_picture)).getAdapter().getItemCount());
        assertEquals("note.txt", text(row(screen.findViewById(R.id.rv_attach), 0), R.id.tv_attachment_filename));

        screen.findViewById(R.id.btn_submit).performClick();
        // The screen finishing is the sign that the whole upload and save chain succeeded.
        TestSupport.waitUntil(screen::isFinishing);
        assertEquals("汇报已提交", latestToast());
        JsonObject report = lastReport();
        assertEquals("3", report.get("orderId").getAsString());
        assertEquals("更换2号偏航电机", report.get("workCont").getAsString());
        assertEquals("明日复查", report.get("remark").getAsString());
        JsonObject files = report.getAsJsonObject("fileData");
        // fileData splits the uploads into imgs and files arrays.
        assertEquals(1, files.getAsJsonArray("imgs").size());
        assertEquals("note.txt", files.getAsJsonArray("files").get(0).getAsJsonObject().get("fileName").getAsString());
        // both uploads belong to one business id
        assertEquals(files.getAsJsonArray("imgs").get(0).getAsJsonObject().get("bsId"),
                files.getAsJsonArray("files").get(0).getAsJsonObject().get("bsId"));
    }

    @Test
    public void reportSentAgainAfterAFailedUploadCarriesOnlyItsOwnFiles() throws Exception {
        File first = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.txt");
        File second = new File(RuntimeEnvironment.getApplication().getFilesDir(), "b.txt");
        Files.write(first.toPath(), new byte[]{1});
        Files.write(second.toPath(), new byte[]{2});
        OrderOperateActivity screen = operate(R.id.tv_report);
        type(screen, R.id.et_work_content, "更换2号偏航电机");
        // Raw file: URIs are used here instead of content URIs, so the screen must accept both
        // kinds.
        ClipData two = ClipData.newRawUri("", Uri.fromFile(first));
        two.addItem(new ClipData.Item(Uri.fromFile(second)));
        Intent picked = new Intent();
        picked.setClipData(two);
        pick(screen, R.id.tv_add_attach, picked);

        // The report count before the failing submit proves that nothing was saved by it.
        int reports = server.table("reports").size();
        assertTrue(second.delete()); // gone when its upload starts: the first file is on the server, the run fails
        screen.findViewById(R.id.btn_submit).performClick();
        // A failed run does not finish the screen, so the wait watches the loading dialog being
        // dismissed instead.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
        // The failed run saves no report, even though one file had already been uploaded.
        assertEquals(reports, server.table("reports").size());

        // Restoring the file lets the second submit succeed.
        Files.write(second.toPath(), new byte[]{2});
        screen.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitUntil(screen::isFinishing);
        JsonArray files = lastReport().getAsJsonObject("fileData").getAsJsonArray("files");
        // Exactly two entries in pick order: the upload from the failed run is not carried over as
        // a duplicate.
        assertEquals(2, files.size());
        assertEquals("a.txt", files.get(0).getAsJsonObject().get("fileName").getAsString());
        assertEquals("b.txt", files.get(1).getAsJsonObject().get("fileName").getAsString());
    }

    @Test
    public void closingWithAFeeFinishesTheOrder() throws Exception {
        // The order list is opened first so its pager can be checked after the close.
        openOrders();
        OrderOperateActivity screen = operate(R.id.tv_close);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_fee).getVisibility());
        type(screen, R.id.et_work_content, "电机更换完毕，试运行正常");
        type(screen, R.id.et_fee, "350.00");
        screen.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitUntil(screen::isFinishing);
        assertEquals("工单已完工", latestToast());
        JsonObject order = record("orders", 3);
        assertEquals("2", order.get("status").getAsString());
        // The fee is stored as the typed string, keeping both decimals.
        assertEquals("350.00", order.get("fee").getAsString());
        // Closing also writes a report that holds the work content.
        assertEquals("电机更换完毕，试运行正常", lastReport().get("workCont").getAsString());
        // the order list turns to 已完成, where the order now is
        assertEquals(2, ((ViewPager) orders.findViewById(R.id.vp_main)).getCurrentItem());
        // Order 3 must leave the in-progress tab and appear under the finished one; both are
        // awaited because the list refreshes asynchronously.
        TestSupport.waitUntil(() -> ids(2).contains(3) && !ids(1).contains(3));
    }

    @Test
    public void refusesAMissingOrderEmptyWorkContentAndAFourthAttachment() throws Exception {
        // This intent has no order_id, so the screen reports a missing order and finishes at once.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderOperateActivity.class).putExtra("index", 0);
        OrderOperateActivity noOrder = open(OrderOperateActivity.class, intent);
        assertEquals("工单不存在", latestToast());
        assertTrue(noOrder.isFinishing());

        OrderOperateActivity screen = open(OrderOperateActivity.class, new Intent(intent).putExtra("order_id", 4));
        // Content made only of whitespace is refused, so it is trimmed before the emptiness check.
        type(screen, R.id.et_work_content, "   ");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入工作内容", latestToast());
        assertFalse(screen.isFinishing());
        assertNull(ShadowDialog.getLatestDialog()); // no loading dialog: nothing was sent

        ClipData four = null;
        // Builds one ClipData holding four file URIs: the first creates it and the rest are added
        // as items.
        for (int i = 1; i <= 4; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a" + i + ".txt");
            Files.write(file.toPath(), new byte[]{1});
            if (four == null) {
                four = ClipData.newRawUri("", Uri.fromFile(file));
            } else {
                four.addItem(new ClipData.Item(Uri.fromFile(file)));
            }
        }
        Intent picked = new Intent();
        picked.setClipData(four);
        pick(screen, R.id.tv_add_attach, picked);
        // Of the four picked files, only the first three are kept.
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.rv_attach)).getAdapter().getItemCount());
        // With three attachments already present, the add button shows a toast instead of
        // launching the picker, so no request for a result is left behind.
        screen.findViewById(R.id.tv_add_attach).performClick();
        assertEquals("最多选择3个附件", latestToast());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }
}
