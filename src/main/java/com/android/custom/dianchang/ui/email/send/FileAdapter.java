/*
 * Lists the files chosen as attachments for an outgoing email, one row per content Uri in the
 * shared paths list. Each bound row turns its Uri into a file path through EmailUtils, then shows
 * that file's name and size. A tap on the row's delete area hands the Uri to the
 * ImageAdapterListener. The listener decides what to do with it, since the adapter never changes
 * the list itself.
 */
package com.android.custom.dianchang.ui.email.send;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.util.email.EmailUtils;
import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
    private Context context;
    private ArrayList<Uri> paths;
    private final ImageAdapterListener imageAdapterListener;

    private int imageSize;

    public FileAdapter(Context context, ArrayList<Uri> paths, ImageAdapterListener imageAdapterListener) {
        this.context = context;
        this.paths = paths;
        this.imageAdapterListener = imageAdapterListener;
        // Splits the screen width into three columns, so a 1080-pixel-wide display gives an
        // imageSize of 360.
        setColumnNumber(context, 3);
    }

    /**
     * Only the list reference is swapped here, and the RecyclerView is not notified. The new rows
     * appear only when the caller triggers a refresh.
     */
    public void setList(ArrayList<Uri> paths) {
        this.paths = paths;
    }

    private void setColumnNumber(Context context, int columnNum) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Integer division drops any remainder. For example, a width of 1081 with 3 columns still
        // gives 360.
        imageSize = metrics.widthPixels / columnNum;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_email_sendattachment_layout, parent, false);
        return new FileViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        // The Uri is read from the list at bind time and captured by the click listener, so a
        // delete reports the Uri this row was bound with.
        final Uri path = paths.get(position);

        holder.mLlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageAdapterListener.onItemDelete(path);
            }
        });

        // The displayed name and size come from the resolved file path, not from the Uri itself.
        File file = new File(EmailUtils.getRealPathFromURI(context, path));
        holder.mTvName.setText(file.getName());

        holder.mTvFileSize.setText(FileUtils.getSize(file));
    }

    @Override
    public int getItemCount() {
        // The count always follows whichever list the adapter currently holds, including one set
        // through setList.
        return paths.size();
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView imageView;
        LinearLayout mLlDelete;

        TextView mTvName;
        TextView mTvFileSize;

        public FileViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.item_attachment_filename);
            mLlDelete = itemView.findViewById(R.id.ll_user_feedback_item_del);
            mTvFileSize = itemView.findViewById(R.id.item_attachment_filesize);
        }
    }

    /**
     * Implemented by the adapter's owner, which receives the Uri of the row whose delete area was
     * tapped.
     */
    public interface ImageAdapterListener {
        void onItemDelete(Uri path);
    }
}
