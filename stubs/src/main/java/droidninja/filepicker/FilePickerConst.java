// Stand-in for droidninja FilePicker (not served): written from the app's calls only.
package droidninja.filepicker;

public final class FilePickerConst {
    /** Request code of pickPhoto's startActivityForResult. */
    public static final int REQUEST_CODE_PHOTO = 233;
    /** Result extra: ArrayList<Uri> of the chosen photos. */
    public static final String KEY_SELECTED_MEDIA = "SELECTED_PHOTOS";

    public static final String EXTRA_MAX_COUNT = "droidninja.filepicker.MAX_COUNT";
    public static final String EXTRA_THEME = "droidninja.filepicker.THEME";
    public static final String EXTRA_TITLE = "droidninja.filepicker.TITLE";

    private FilePickerConst() {
    }
}
