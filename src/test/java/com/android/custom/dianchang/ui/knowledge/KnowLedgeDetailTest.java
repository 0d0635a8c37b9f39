/*
 * Tests the two detail screens that open from the knowledge list. Each test runs against an
 * ApiServer that setUp starts and logs into, and that tearDown stops. tapRow builds the list
 * activity, waits for the wanted title on the first kind's page, taps that row and returns the
 * intent the tap started. Each test checks which detail activity that intent targets, builds the
 * activity from it, and waits for its asynchronous load before asserting. The article test reads
 * what the web view's shadow recorded, while the entry test first seeds an entry that has one
 * picture and one file.
 */
package com.android.custom.dianchang.ui.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.ui.knowledge.backdetail.KnowLedgeBackDetailActivity;
import com.android.custom.dianchang.ui.knowledge.minedetail.KnowLedgeMineDetailActivity;
import com.android.custom.dianchang.widget.webview.ProgressWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class KnowLedgeDetailTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // The login is given the server just started, so it must come after startServer in every
        // setUp.
        TestSupport.login(server, "zhangwei", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the row with this title on the first kind's page and returns the intent that tap started. */
    private static Intent tapRow(String title) {
        KnowLedgeActivity list = Robolectric.buildActivity(KnowLedgeActivity.class).setup().get();
        // Rows arrive asynchronously, so the index is looked up only after the title is present;
        // before that indexOf would return -1 and the tap would miss.
        TestSupport.waitUntil(() -> Screens.titles(Screens.page(list, "1")).contains(title));
        Screens.tap(Screens.page(list, "1"), Screens.titles(Screens.page(list, "1")).indexOf(title));
        // Robolectric only records the start request and launches nothing, which is why each test
        // builds the detail activity itself from this intent.
        return shadowOf(list).getNextStartedActivity();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** D2: a back-office article (type "0") opens its HTML in the web view. */
    @Test
    public void readBackOfficeArticle() {
        Intent intent = tapRow("风机变流器过温处理指南");
        assertEquals(KnowLedgeBackDetailActivity.class.getName(), intent.getComponent().getClassName());
        KnowLedgeBackDetailActivity detail = Robolectric.buildActivity(KnowLedgeBackDetailActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((ProgressWebView) detail.findViewById(R.id.web_webview));
        // getLastLoadDataWithBaseURL stays null until the screen hands its HTML to the web view,
        // so a non-null value marks the load as done.
        TestSupport.waitUntil(() -> web.getLastLoadDataWithBaseURL() != null);

        assertEquals("风机变流器过温处理指南", text(detail, R.id.tv_top_view_title));
        // Only the start of the HTML is compared, so the rest of the article body can differ
        // without failing the test.
        assertTrue(web.getLastLoadDataWithBaseURL().data.startsWith("<h3>风机变流器过温处理指南</h3><p>1. 检查冷却风扇运行状态"));
    }

    /** D3: a field-experience entry (any other type) shows its fields, pictures and files. */
    @Test
    public void readFieldExperienceEntry() throws Exception {
        // Files are given as name and fileType pairs, here one picture of type 0 and one file of
        // type 1 under one bsId; each list below therefore holds one item.
        Screens.seedEntry(server, "1", "康平风电场", "叶片结冰停机", "blade.jpg", "0", "report.pdf", "1");
        Intent intent = tapRow("叶片结冰停机");
        assertEquals(KnowLedgeMineDetailActivity.class.getName(), intent.getComponent().getClassName());
        KnowLedgeMineDetailActivity detail = Robolectric.buildActivity(KnowLedgeMineDetailActivity.class, intent).setup().get();
        // tv_title stays empty until the entry arrives, so its length is the signal that the load
        // finished.
        TestSupport.waitUntil(() -> text(detail, R.id.tv_title).length() > 0);

        assertEquals("叶片结冰停机", text(detail, R.id.tv_top_view_title));
        assertEquals("康平风电场", text(detail, R.id.tv_title));
        assertEquals("叶片结冰停机", text(detail, R.id.tv_phe));
        assertEquals("原因", text(detail, R.id.tv_rea));
        assertEquals("张伟", text(detail, R.id.tv_pubp));
        RecyclerView pictures = detail.findViewById(R.id.rv_area_picture);
        RecyclerView files = detail.findViewById(R.id.rv_area_attach);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        assertEquals(1, pictures.getAdapter().getItemCount());
        assertEquals(1, files.getAdapter().getItemCount());
    }
}
