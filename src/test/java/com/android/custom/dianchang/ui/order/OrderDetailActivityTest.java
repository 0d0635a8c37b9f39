/*
 * Opens the order detail screen through OrderTestBase and checks what it shows for seeded orders.
 * The address, time, number and contact sections are read as lists of label and value texts, along
 * with the picture and attachment lists. Tapping an attachment must start a view intent, and
 * tapping a contact must start a dial intent. Intents missing the order id or the status must
 * leave the screen blank, with no request made and no screen started.
 */
package com.android.custom.dianchang.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.ui.order.detail.OrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest extends OrderTestBase {

    @Test
    public void detailShowsTheOrderWithItsAttachment() {
        OrderDetailActivity detail = openDetail(3, 1, "法库北风电场");
        assertEquals("辽宁省沈阳市法库县秀水河子镇", text(detail.getWindow().getDecorView(), R.id.tv_station_address));
        // The expected lists alternate labels and values, so their order is checked as well as
        // their content.
        assertEquals(List.of("出发时间：", "2026-12-10", "进厂时间：", "2026-12-10"),
                texts(detail.findViewById(R.id.vll_order_detail_time)));
        assertEquals(List.of("IP编号：", "IP-2026-0093", "立项号：", "XM-2026-027", "隧道号：", "XM-2026-027"),
                texts(detail.findViewById(R.id.vll_order_detail_number)));
        assertEquals("5号风机偏航系统异响，偏航电机需更换。", text(detail.getWindow().getDecorView(), R.id.tv_order_detail_station));
        assertEquals(List.of("联系人：", "刘洋", "15800158013", "紧急联系人：", "何平", "18600186015"),
                texts(detail.findViewById(R.id.vll_order_detail_person)));

        // no pictures: only the attachment part shows, and its row opens the file's address
        assertEquals(View.GONE, detail.findViewById(R.id.rv_area_picture).getVisibility());
        RecyclerView attachments = detail.findViewById(R.id.rv_area_attach);
        assertEquals(View.VISIBLE, attachments.getVisibility());
        View attachment = row(attachments, 0);
        assertEquals("plan-3.pdf", text(attachment, R.id.tv_attachment_filename));
        attachment.performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file address is the API base with a trailing /api or /api/ stripped, followed by
        // /files/ and the file name; for a base ending in /api/ only the host root remains before
        // /files/.
        assertEquals(server.baseUrl().replaceFirst("/api/?$", "") + "/files/plan-3.pdf", view.getDataString());
    }

    @Test
    public void tappingAPersonDialsTheirNumber() {
        OrderDetailActivity detail = openDetail(1, 5, "昌图东风电场");
        ViewGroup persons = detail.findViewById(R.id.vll_order_detail_person);
        // Each contact row starts ACTION_DIAL with a tel: address for the number shown in that
        // row.
        persons.getChildAt(0).performClick();
        Intent contact = nextStarted();
        assertEquals(Intent.ACTION_DIAL, contact.getAction());
        assertEquals("tel:15800158013", contact.getDataString());
        persons.getChildAt(1).performClick();
        assertEquals("tel:13600136011", nextStarted().getDataString());
    }

    @Test
    public void missingIdOrStatusLeavesTheScreenEmpty() {
        Intent noId = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("status_order", (java.io.Serializable) Integer.valueOf(5));
        Intent noStatus = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("order_id", 1);
        for (Intent intent : List.of(noId, noStatus)) {
            OrderDetailActivity detail = open(OrderDetailActivity.class, intent);
            // Idling the main looper runs any queued work, giving the screen every chance to start
            // a request before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowDialog.getLatestDialog()); // no loading dialog: nothing was asked
            assertEquals("", text(detail.getWindow().getDecorView(), R.id.tv_station_name));
            assertEquals("", ((TextView) detail.findViewById(R.id.rightTextView)).getText().toString());
        }
        // Neither incomplete intent leads to another screen being started.
        assertNull(nextStarted());
    }
}
