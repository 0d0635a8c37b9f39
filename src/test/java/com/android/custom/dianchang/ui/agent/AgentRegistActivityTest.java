/*
 * Drives the agent registration form under Robolectric against a stub API server that each test
 * starts and signs in to beforehand and stops afterwards. The open helper builds the form with the
 * extras the scanner passes on, and fill types the fields the user enters. submitForToast and
 * nextStarted read how the form reacts to a tap on the register button: either one toast or the
 * next started screen. The tests check that a location fix fills the province, that validation
 * reports only the first failing field in a fixed order, that the server refuses a second
 * registration of the same code, and that the result screens lead home or back.
 */
package com.android.custom.dianchang.ui.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.custom.dianchang.App;
import com.android.custom.dianchang.MainActivity;
import com.android.custom.dianchang.R;
import com.android.custom.dianchang.TestSupport;
import com.baidu.location.LocationClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AgentRegistActivityTest {
    /**
     * Reuses the scanner test's prefix so the "url" extra has the shape the scanner produces; the
     * code is appended to it.
     */
    private static final String URL = CaptureActivityTest.URL;
    private ApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(server, "zhangwei", "123456");
        // Both location permissions are granted before any form opens so the form can listen for a
        // fix without a prompt; the province test depends on this.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the form with the extras CaptureActivity passes on. */
    private AgentRegistActivity open(String akmid, String validity) {
        Intent intent = new Intent(app, AgentRegistActivity.class)
                .putExtra("akmid", akmid).putExtra("url", URL + akmid).putExtra("validity", validity);
        // setup() takes the activity through create, start and resume, so the views and the fields
        // prefilled from the user exist when this returns.
        return Robolectric.buildActivity(AgentRegistActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Fills what the user types (the installer is prefilled from the signed-in user). */
    private static void fill(AgentRegistActivity form) {
        type(form, R.id.et_work_adr, "沈阳市和平区南京北街1号");
        type(form, R.id.et_work_name, "沈阳风电运维公司");
        type(form, R.id.et_serve_use, "风场监控");
        type(form, R.id.et_safe_name, "赵敏");
        type(form, R.id.et_safe_phone, "13912345678");
    }

    /** Taps 注册 and gives the toast it showed (ToastUtils shows the text in a view of its own). */
    private static String submitForToast(AgentRegistActivity form) {
        // Taking the count before the tap lets the assertion prove that exactly one new toast came
        // from this click and not from an earlier one.
        int shown = ShadowToast.shownToastCount();
        form.findViewById(R.id.tv_regist).performClick();
        assertEquals("one toast per tap", shown + 1, ShadowToast.shownToastCount());
        Toast toast = ShadowToast.getLatestToast();
        // Reading child 0 assumes the message TextView is the first child of the toast's own view;
        // a toast with any other view would fail these casts.
        return ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).getText().toString();
    }

    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // Polls until a start is recorded, because the form opens the next screen only after the
        // server replies asynchronously; the one-element array lets the lambda hand the intent
        // out.
        TestSupport.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void registrationTakesTheProvinceFromALocationFixAndOpensTheSuccess() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider and the geocoder answer are set before the form opens so both are in place
        // when it starts asking for a location; the geocoder's address supplies the province name.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("辽宁省");
        address.setLocality("沈阳市");
        shadowOf(LocationClient.getGeocoder(app)).setFromLocation(List.of(address));

        // An empty validity is shown as the permanent-licence text, the same as the null validity
        // in the next test; the installer name and phone come from the signed-in user.
        AgentRegistActivity form = open("AK2026000102", "");
        assertEquals("AK2026000102", text(form, R.id.tv_product_number));
        assertEquals("永久授权", text(form, R.id.tv_valid_time));
        assertEquals("张伟", text(form, R.id.et_installer_name));
        assertEquals("13800138001", text(form, R.id.et_installer_phone));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.8);
        fix.setLongitude(123.4);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated only after the form is listening, and the province reaches the
        // field asynchronously, hence the wait.
        shadowOf(lm).simulateLocation(fix);
        TestSupport.waitUntil(() -> "辽宁省".equals(text(form, R.id.tv_province)));

        fill(form);
        form.findViewById(R.id.tv_regist).performClick();
        Intent next = nextStarted(form);
        assertEquals(AgentRegistSucActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AK2026000102", next.getStringExtra("agent_number"));

        JsonArray rows = server.table("agentRegistrations");
        assertEquals(1, rows.size());
        JsonObject row = rows.get(0).getAsJsonObject();
        assertEquals("辽宁省", row.get("address").getAsString());
        // The server stores the location as longitude then latitude, so the fix at latitude 41.8,
        // longitude 123.4 becomes "123.4,41.8".
        assertEquals("123.4,41.8", row.get("location").getAsString());
        // The empty validity extra reaches the server unchanged and is not replaced by the text
        // shown on screen.
        assertEquals("", row.get("validity").getAsString());
        assertEquals("13800138001", row.get("installersMobile").getAsString());
    }

    @Test
    public void fieldsThenPhoneNumbersAreCheckedInOrder() {
        AgentRegistActivity form = open("AK2026000101", null); // a code the server gave no validity
        assertEquals("永久授权", text(form, R.id.tv_valid_time));
        // Each pass submits while the current field is still empty, expects that field's toast,
        // then types "x" into it, proving the checks run in this order and report only the first
        // missing field.
        int[] fields = {R.id.tv_province, R.id.et_work_adr, R.id.et_work_name, R.id.et_serve_use, R.id.et_safe_name};
        String[] toasts = {"请输入所属省", "请输入单位地址", "请输入单位名称", "请输入服务器用途", "请输入安全负责人姓名"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(toasts[i], submitForToast(form));
            type(form, fields[i], "x");
        }
        // Once the five text fields are filled, the safety phone is checked for presence and then
        // for format; ten digits and a leading 2 both fail.
        assertEquals("请输入安全负责电话", submitForToast(form));
        type(form, R.id.et_safe_phone, "1391234567"); // 10 digits
        assertEquals("手机号格式不对", submitForToast(form));
        type(form, R.id.et_safe_phone, "23912345678"); // not starting with 1
        assertEquals("手机号格式不对", submitForToast(form));
        type(form, R.id.et_safe_phone, "13912345678");
        // The installer fields were prefilled from the user, so each one is cleared in turn to
        // reach its own check; the installer phone is format-checked too, here with seven digits.
        type(form, R.id.et_installer_name, "");
        assertEquals("请输入安装员姓名", submitForToast(form));
        type(form, R.id.et_installer_name, "张伟");
        type(form, R.id.et_installer_phone, "");
        assertEquals("请输入安装员电话", submitForToast(form));
        type(form, R.id.et_installer_phone, "1380013");
        assertEquals("手机号格式不对", submitForToast(form));

        // No failed check may start a screen or write a row on the server.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(0, server.table("agentRegistrations").size());
    }

    @Test
    public void withoutACodeTheFormIsNotWired() {
        // Without an "akmid" extra the form is left unwired: tapping register shows no toast, and
        // the installer name stays empty even though a session exists.
        Intent intent = new Intent(app, AgentRegistActivity.class).putExtra("url", URL + "AK2026000101");
        AgentRegistActivity form = Robolectric.buildActivity(AgentRegistActivity.class, intent).setup().get();
        form.findViewById(R.id.tv_regist).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("", text(form, R.id.et_installer_name));
    }

    @Test
    public void aCodeRegisteredTwiceIsRefused() {
        AgentRegistActivity form = open("AK2026000101", "2030-12-31");
        assertEquals("2030-12-31", text(form, R.id.tv_valid_time));
        // The province is typed in directly instead of waiting for a fix, because this test only
        // needs the field to be non-empty.
        type(form, R.id.tv_province, "辽宁省");
        fill(form);
        form.findViewById(R.id.tv_regist).performClick();
        assertEquals(AgentRegistSucActivity.class.getName(), nextStarted(form).getComponent().getClassName());

        // A second tap on the same form sends the same code; the server refuses it, the form opens
        // the failure screen with the server's reason, and the table still holds one row.
        form.findViewById(R.id.tv_regist).performClick();
        Intent refused = nextStarted(form);
        assertEquals(AgentRegistFailActivity.class.getName(), refused.getComponent().getClassName());
        assertEquals("该序列号已注册", refused.getStringExtra("fail_reason"));
        assertEquals(1, server.table("agentRegistrations").size());
    }

    @Test
    public void resultScreensLeadBackHomeOrBack() {
        // The result screens are built directly with their extras; the success screen shows the
        // number with a prefix, and its button opens the main screen on the home tab and finishes
        // itself.
        Intent success = new Intent(app, AgentRegistSucActivity.class).putExtra("agent_number", "AK2026000101");
        AgentRegistSucActivity suc = Robolectric.buildActivity(AgentRegistSucActivity.class, success).setup().get();
        assertEquals("序列码：AK2026000101", text(suc, R.id.tv_agent_number));
        suc.findViewById(R.id.tv_regist).performClick();
        Intent home = shadowOf(suc).getNextStartedActivity();
        assertEquals("com.android.custom.dianchang.MainActivity", home.getComponent().getClassName());
        assertEquals(MainActivity.TAB_HOME, home.getIntExtra(App.EXTRA_TAB_INDEX, -1));
        assertTrue(suc.isFinishing());

        Intent failure = new Intent(app, AgentRegistFailActivity.class).putExtra("fail_reason", "该序列号已注册");
        AgentRegistFailActivity fail = Robolectric.buildActivity(AgentRegistFailActivity.class, failure).setup().get();
        assertEquals("原因:该序列号已注册", text(fail, R.id.tv_error_reason));
        // The failure screen's button only finishes it; no started screen is checked.
        fail.findViewById(R.id.tv_back_home).performClick();
        assertTrue(fail.isFinishing());
    }
}
