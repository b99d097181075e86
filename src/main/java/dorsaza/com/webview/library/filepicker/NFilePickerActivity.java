/*
 * A file-picker activity that builds its own NFilePickerFragment. It passes the launching intent's
 * modification-date extra into the fragment's arguments, alongside the standard picker options. It
 * also reports resume and pause to Umeng analytics so that session time is tracked.
 */
package dorsaza.com.webview.library.filepicker;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.nononsenseapps.filepicker.AbstractFilePickerFragment;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class NFilePickerActivity extends FilePickerActivity {
    /**
     * Intent extra key read from the launching intent and copied, unchanged, into the fragment's
     * arguments under the same key.
     */
    public static final String EXTRA_FILE_MODIF_DATE = "nononsense.intent.FILE_MODIF_DATE";

    @Override
    protected AbstractFilePickerFragment<File> getFragment(@Nullable String startPath,
                                                           int mode,
                                                           boolean allowMultiple,
                                                           boolean allowCreateDir,
                                                           boolean allowExistingFile,
                                                           boolean singleClick) {

        AbstractFilePickerFragment<File> fragment = new NFilePickerFragment();
        fragment.setArgs(startPath, mode, allowMultiple, allowCreateDir, allowExistingFile, singleClick);
        // setArgs has already filled this bundle, so the extra is added to it after the standard
        // options. If the intent lacks the extra, a null value is stored.
        Bundle bundle = fragment.getArguments();
        bundle.putString(EXTRA_FILE_MODIF_DATE, getIntent().getStringExtra(EXTRA_FILE_MODIF_DATE));
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called after super so analytics sees the activity once it is fully resumed; onPause
        // mirrors this before leaving.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
