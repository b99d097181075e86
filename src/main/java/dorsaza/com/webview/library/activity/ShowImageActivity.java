/*
 * Shows one image from a URL passed in the intent and lets the user save it. onCreate binds the
 * PhotoView and the save button, then loads the "url" extra into the view with Glide. The save
 * button downloads the same URL into an images folder, shows progress in a dialog, and registers
 * the finished file with the media store. Umeng analytics is told about each resume and pause.
 */
package dorsaza.com.webview.library.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import dorsaza.com.webview.library.R;
import dorsaza.com.webview.library.utils.BaseActivity;
import dorsaza.com.webview.library.utils.DirUtils;
import dorsaza.com.webview.library.utils.DownLoadUtils;
import dorsaza.com.webview.library.utils.SaveImage;
import dorsaza.com.webview.library.utils.okhttp.DownloadProgressInterceptor;
import dorsaza.com.webview.library.view.ProgressDialogView;

public class ShowImageActivity extends BaseActivity {


    private PhotoView imageView;

    private Uri imageUri;

    private ProgressDialogView progressDialogView;

    private String url;

    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        doThings();
    }

    private void doThings() {
        initView();
        getData();
    }

    private void getData() {
        // The intent must carry a "url" extra. It is kept in the field so that saveImage can
        // download the same address.
        url = getIntent().getStringExtra("url");
        imageUri = Uri.parse(url);
        Glide.with(this).load(imageUri).into(imageView);
    }

    private void initView() {
        imageView = findViewById(R.id.image_view);
        findViewById(R.id.save_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveImage();
            }
        });
    }

    /**
     * Measuring with UNSPECIFIED lets the view take its natural size, and laying it out at the
     * origin gives the drawing cache that size before it is returned.
     */
    public static Bitmap convertViewToBitmap(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();
        return v.getDrawingCache();
    }

    public void saveImage() {
        String dirName = DirUtils.getSDPath(this) + "/images";
        // A new dialog is made on each tap, and both download callbacks dismiss it.
        progressDialogView = new ProgressDialogView(this);
        progressDialogView.showDialog();
        DownLoadUtils.down(url, new File(dirName), this, new DownLoadUtils.DownLoadListener() {
            @Override
            public void onSucess(File file) {
                progressDialogView.dismiss();
                try {
                    // Registering the file with the media store counts as part of success: if it
                    // throws, the failure toast is shown instead.
                    SaveImage.savePicInfoToMediaStore(ShowImageActivity.this, file.getPath());
                    Toast.makeText(ShowImageActivity.this, "下载成功", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(ShowImageActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFaild(Exception e) {
                progressDialogView.dismiss();
                Toast.makeText(ShowImageActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
            }
        }, new DownloadProgressInterceptor.DownloadProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                // The percentage is truncated toward zero, so 512 of 2048 bytes shows 25%.
                progressDialogView.setMessage("正在下载：" + (int) (100 * ((double) bytesRead / (double) contentLength)) + "%");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
