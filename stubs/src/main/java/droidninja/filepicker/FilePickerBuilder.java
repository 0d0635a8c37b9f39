// Stand-in for droidninja FilePicker (not served): written from the app's calls only.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Fluent settings for the photo picker. pickPhoto opens FilePickerActivity for result with
 * request code 233; the result carries an ArrayList<Uri> under "SELECTED_PHOTOS".
 */
public class FilePickerBuilder {
    /** Shared builder (Kotlin: FilePickerBuilder.instance). */
    public static final FilePickerBuilder instance = new FilePickerBuilder();

    private int maxCount = 9;
    private int theme;
    private String title;

    public FilePickerBuilder() {
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = Math.max(1, maxCount);
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public FilePickerBuilder setActivityTitle(String title) {
        this.title = title;
        return this;
    }

    public void pickPhoto(Fragment fragment) {
        fragment.startActivityForResult(buildIntent(fragment.requireContext()), FilePickerConst.REQUEST_CODE_PHOTO);
    }

    public void pickPhoto(Activity activity) {
        activity.startActivityForResult(buildIntent(activity), FilePickerConst.REQUEST_CODE_PHOTO);
    }

    private Intent buildIntent(Context context) {
        Intent intent = new Intent(context, FilePickerActivity.class);
        intent.putExtra(FilePickerConst.EXTRA_MAX_COUNT, maxCount);
        intent.putExtra(FilePickerConst.EXTRA_THEME, theme);
        intent.putExtra(FilePickerConst.EXTRA_TITLE, title);
        return intent;
    }
}
