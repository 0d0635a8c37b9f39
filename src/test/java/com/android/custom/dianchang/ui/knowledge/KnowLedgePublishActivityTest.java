/*
 * Drives the knowledge publish form with Robolectric against a server that is started for each
 * test and stopped after it. open builds the activity and waits until the kind radio group has
 * three buttons, which shows that the kinds have loaded. type, pick and confirm then fill text
 * fields, answer the file picker with chosen Uris, and press the positive button of the newest
 * dialog. After a submit, lastEntry reads the newest row of the server's middleGrounds table to
 * check what was saved. The tests cover a full publish that refreshes the open lists, the
 * required-field toasts, and the nine-picture cap.
 */
package com.android.custom.dianchang.ui.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.bean.MiddleDetail;
import com.android.custom.dianchang.ui.knowledge.minelist.KnowLedgeMineListActivity;
import com.android.custom.dianchang.ui.knowledge.publish.KnowLedgePublishActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import droidninja.filepicker.FilePickerActivity;
import droidninja.filepicker.FilePickerConst;
import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class KnowLedgePublishActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(server, "zhangwei", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static KnowLedgePublishActivity open(Intent intent) {
        KnowLedgePublishActivity activity = Robolectric.buildActivity(KnowLedgePublishActivity.class, intent).setup().get();
        // Until the kinds arrive the group holds fewer children, so the later getChildAt(0) or
        // getChildAt(1) would not find the button the test means.
        TestSupport.waitUntil(() -> ((RadioGroup) activity.findViewById(R.id.rg_kind)).getChildCount() == 3);
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A picture written to the app's files dir, as a file: Uri. */
    private static Uri picture(String name) throws Exception {
        // The file is written to disk so the Uri points at something that exists; these tests only
        // count the pictures and never read the bytes back.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0x00});
        return Uri.fromFile(file);
    }

    /** Taps 添加图片 and returns these pictures from the picker; gives the picker's max count. */
    private static int pick(KnowLedgePublishActivity activity, Uri... pictures) {
        activity.findViewById(R.id.tv_add_image).performClick();
        // The tap only records a start-for-result intent, and receiveResult below answers it as if
        // the user had picked the given Uris.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA, new ArrayList<>(Arrays.asList(pictures))));
        // The max count comes from the same intent, which tells how many pictures the form still
        // allows: 9 when it is empty, 1 when eight are in place.
        return picker.intent.getIntExtra(FilePickerConst.EXTRA_MAX_COUNT, 0);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted, so the next dialog or text update
        // is in place before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject lastEntry() {
        JsonArray entries = server.table("middleGrounds");
        // The newest saved entry is taken to be the last element of the table.
        return entries.get(entries.size() - 1).getAsJsonObject();
    }

    /** D7: 发表 on my entries; the form with a time and two pictures is saved, and the open lists show the new entry. */
    @Test
    public void publishEntryWithImages() throws Exception {
        KnowLedgeActivity knowledge = Robolectric.buildActivity(KnowLedgeActivity.class).setup().get();
        KnowLedgeMineListActivity mine = Robolectric.buildActivity(KnowLedgeMineListActivity.class).setup().get();
        // Both lists are opened before publishing so the test can watch them refresh: 4 and 1 rows
        // before, 5 and 2 after.
        TestSupport.waitUntil(() -> Screens.rows(Screens.page(knowledge, "1")).size() == 4
                && Screens.rows(Screens.page(mine, "1")).size() == 1);
        mine.findViewById(R.id.rl_title_right).performClick();
        KnowLedgePublishActivity activity = open(shadowOf(mine).getNextStartedActivity());

        // Each row holds the view id, the server field name and the typed value, so one table
        // drives both typing and the check of the saved entry.
        Object[][] form = {{R.id.et_power_name, "powerName", "法库风电场"}, {R.id.et_address, "address", "法库县"},
                {R.id.et_phenomenon, "phenomenon", "齿轮箱油温高"}, {R.id.et_cause, "cause", "油冷风扇故障"},
                {R.id.et_solve_way, "solveWay", "更换风扇"}, {R.id.et_input, "remark", "已复归"}};
        for (Object[] field : form) {
            type(activity, (int) field[0], (String) field[2]);
        }
        activity.findViewById(R.id.tv_time).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().updateDate(1990, Calendar.JANUARY, 1);
        // The first confirm accepts the date dialog and the second accepts the dialog shown after
        // it; the field then shows the picked date plus a clock time, which the regex checks
        // without fixing the clock.
        confirm();
        confirm();
        String time = ((TextView) activity.findViewById(R.id.tv_time)).getText().toString();
        assertTrue(time, time.matches("1990-01-01 \\d{2}:\\d{2}:\\d{2}"));
        ((RadioButton) ((RadioGroup) activity.findViewById(R.id.rg_kind)).getChildAt(0)).performClick();
        // Two picked pictures must become two items in rv_image before the submit.
        pick(activity, picture("a.jpg"), picture("b.jpg"));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_image)).getAdapter().getItemCount());
        activity.findViewById(R.id.tv_submit).performClick();
        // The activity finishes only after the save returns, so isFinishing marks the end of the
        // request.
        TestSupport.waitUntil(activity::isFinishing);

        assertEquals("发表成功", Screens.toast());
        JsonObject saved = lastEntry();
        for (Object[] field : form) {
            assertEquals(field[2], saved.get((String) field[1]).getAsString());
        }
        // Child 0 of rg_kind was checked, which saves klTypeId 1; the next test checks child 1 and
        // expects 2.
        assertEquals("1", saved.get("klTypeId").getAsString());
        assertEquals(time, saved.get("appearTime").getAsString());
        JsonArray images = saved.getAsJsonObject("fileData").getAsJsonArray("imgs");
        assertEquals(2, images.size());
        // Both saved images carry the same bsId.
        assertEquals(images.get(0).getAsJsonObject().get("bsId"), images.get(1).getAsJsonObject().get("bsId"));

        // The two open lists reload asynchronously, so the test waits for both counts before it
        // looks for the new row in each.
        TestSupport.waitUntil(() -> Screens.rows(Screens.page(mine, "1")).size() == 2
                && Screens.rows(Screens.page(knowledge, "1")).size() == 5);
        assertTrue(Screens.<MiddleDetail>rows(Screens.page(mine, "1")).stream().anyMatch(m -> "法库风电场".equals(m.getPowerName())));
        assertTrue(Screens.titles(Screens.page(knowledge, "1")).contains("齿轮箱油温高"));
    }

    /** Station, phenomenon and kind are required, each with its toast; then an entry without pictures is saved. */
    @Test
    public void requiredFieldsThenPublishWithoutPictures() {
        // A null intent builds the form as a blank new entry, with nothing passed from another
        // screen.
        KnowLedgePublishActivity activity = open(null);
        // A name of only spaces counts as empty, so the first toast still asks for the station
        // name.
        type(activity, R.id.et_power_name, "  ");
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入场站名称", Screens.toast());
        type(activity, R.id.et_power_name, "法库风电场");
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入故障现象", Screens.toast());
        type(activity, R.id.et_phenomenon, "齿轮箱油温高");
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择知识分类", Screens.toast());
        // None of the three refused submits added a row; the table still holds 3 entries.
        assertEquals(3, server.table("middleGrounds").size());

        ((RadioButton) ((RadioGroup) activity.findViewById(R.id.rg_kind)).getChildAt(1)).performClick();
        activity.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitUntil(activity::isFinishing);
        JsonObject saved = lastEntry();
        assertEquals("2", saved.get("klTypeId").getAsString());
        assertEquals("法库风电场", saved.get("powerName").getAsString());
        // No picture was picked, so imgs is saved as an empty array rather than left out.
        assertEquals(0, saved.getAsJsonObject("fileData").getAsJsonArray("imgs").size());
    }

    /** At most nine pictures: extra ones are dropped and 添加图片 hides; removing one brings it back for one more. */
    @Test
    public void picturesCappedAtNineAndRemovable() throws Exception {
        KnowLedgePublishActivity activity = open(null);
        Uri[] ten = new Uri[10];
        for (int i = 0; i < ten.length; i++) {
            ten[i] = picture("p" + i + ".jpg");
        }
        // Ten Uris are offered, but the picker was told to allow 9, and the form keeps 9 and hides
        // the add control once it is full.
        assertEquals(9, pick(activity, ten));
        RecyclerView images = activity.findViewById(R.id.rv_image);
        assertEquals(9, images.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_add_image).getVisibility());

        // row lays the list out first, because without layout the view holder at position 0 would
        // not exist.
        Screens.row(images, 0).findViewById(R.id.iv_delete).performClick();
        assertEquals(8, images.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_add_image).getVisibility());
        // With eight pictures left, the picker opens with room for just one more.
        assertEquals(1, pick(activity));
    }
}
