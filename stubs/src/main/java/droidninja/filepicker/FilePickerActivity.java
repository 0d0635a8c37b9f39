// Stand-in for droidninja FilePicker (not served): written from the app's calls only.
// Instead of its own gallery it forwards to the system picker (ACTION_GET_CONTENT, image/*) and
// returns the chosen URIs, at most the max count, as an ArrayList<Uri> under "SELECTED_PHOTOS".
// The app's manifest must declare this activity.
package droidninja.filepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class FilePickerActivity extends Activity {
    static final int REQUEST_SYSTEM_PICKER = 234;

    private int maxCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(FilePickerConst.EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        maxCount = Math.max(1, intent.getIntExtra(FilePickerConst.EXTRA_MAX_COUNT, 1));
        String title = intent.getStringExtra(FilePickerConst.EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            if (maxCount > 1) {
                pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            try {
                startActivityForResult(pick, REQUEST_SYSTEM_PICKER);
            } catch (ActivityNotFoundException e) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SYSTEM_PICKER) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                // The pick intent sets no limit on the number of items, so any URIs beyond
                // maxCount are dropped here in the order the picker returned them; the library's
                // own gallery instead stops the user from selecting more than the maximum while
                // picking.
                for (int i = 0; i < clip.getItemCount() && uris.size() < maxCount; i++) {
                    Uri uri = clip.getItemAt(i).getUri();
                    if (uri != null) {
                        uris.add(uri);
                    }
                }
            }
            if (uris.isEmpty() && data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putParcelableArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA, uris);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
