/*
 * Customises a file-system picker fragment to show only directories and files with image, PDF,
 * Word, Excel or video extensions, hiding checkboxes when folders are being chosen. isItemVisible
 * relies on getExtension for a lowercase extension, which it compares against each type's
 * extension list. Chosen files are returned as FileProvider content URIs, while directories keep
 * plain file URIs. It also offers a helper that copies one file's whole contents into another
 * through file channels.
 */
package dorsaza.com.webview.library.filepicker;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.nononsenseapps.filepicker.AbstractFilePickerFragment;
import com.nononsenseapps.filepicker.FilePickerFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;

public class NFilePickerFragment extends FilePickerFragment {

    public static final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected boolean isItemVisible(final File file) {
        // Directories skip the extension filter and follow the parent class's own visibility rule.
        if (file.isDirectory()) {
            return super.isItemVisible(file);
        }
        // Returns null when the path has no dot at all.
        String fileExt = getExtension(file);

        // The five type lists are checked in turn and the first exact match returns true, so a
        // file shows if its extension appears in any of them.
        String[] imageTypes = FileTypeUtils.FileType.IMAGE.getExtensions();
        for (String fileType : imageTypes) {
            if (TextUtils.equals(fileType, fileExt)) {
                return true;
            }
        }

        String[] pdfTypes = FileTypeUtils.FileType.PDF.getExtensions();
        for (String fileType : pdfTypes) {
            if (TextUtils.equals(fileType, fileExt)) {
                return true;
            }
        }

        String[] wordTypes = FileTypeUtils.FileType.WORD.getExtensions();
        for (String fileType : wordTypes) {
            if (TextUtils.equals(fileType, fileExt)) {
                return true;
            }
        }

        String[] excelTypes = FileTypeUtils.FileType.EXCEL.getExtensions();
        for (String fileType : excelTypes) {
            if (TextUtils.equals(fileType, fileExt)) {
                return true;
            }
        }

        String[] videoTypes = FileTypeUtils.FileType.VIDEO.getExtensions();
        for (String fileType : videoTypes) {
            if (TextUtils.equals(fileType, fileExt)) {
                return true;
            }
        }

        // Reached only when the extension is in none of the five lists, so the file is left out of
        // the listing.
        return false;
    }

    @Override
    public void onClickCheckable(View v, AbstractFilePickerFragment<File>.CheckableViewHolder h) {
        super.onClickCheckable(v, h);
    }

    private String getExtension(@NonNull File file) {
        String path = file.getPath();
        int i = path.lastIndexOf(".");
        if (i < 0) {
            return null;
        } else {
            // For example "/sdcard/Report.PDF" gives "pdf", which is lowercased so it can match
            // the type lists regardless of the file name's case.
            return path.substring(i + 1).toLowerCase();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // 该视图类型在此模式下隐藏复选框
        if (viewType == VIEWTYPE_CHECKABLE && mode == MODE_DIR) {
            // The cast depends on the parent class building a CheckableViewHolder for
            // VIEWTYPE_CHECKABLE.
            AbstractFilePickerFragment.CheckableViewHolder checkableViewHolder = (AbstractFilePickerFragment.CheckableViewHolder) super.onCreateViewHolder(viewGroup, viewType);
            checkableViewHolder.checkbox.setVisibility(View.GONE);
            return checkableViewHolder;
        } else {
            return super.onCreateViewHolder(viewGroup, viewType);
        }
    }


    @Override
    public Uri toUri(@NonNull File file) {
        if (file.isDirectory()) {
            return Uri.fromFile(file);
        }
        // Getting a file URI through FileProvider requires a provider declared with the authority
        // packageName plus ".fileprovider". If none is declared, FileProvider throws instead of
        // returning a URI.
        return FileProvider.getUriForFile(getContext(), getActivity().getApplicationInfo().packageName + ".fileprovider", file);
    }

    public void copy(File src, File tar) throws IOException {
        FileInputStream inputStream = new FileInputStream(src);
        FileOutputStream outputStream = new FileOutputStream(tar);
        FileChannel in = inputStream.getChannel();
        FileChannel out = outputStream.getChannel();
        // transferTo copies from position 0 for the full source size, overwriting the target file,
        // which FileOutputStream has already truncated.
        in.transferTo(0, in.size(), out);
        inputStream.close();
        outputStream.close();
    }
}
