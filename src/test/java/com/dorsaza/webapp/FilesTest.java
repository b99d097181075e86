/*
 * Exercises WebViewActivity's file handling through Page. It covers file inputs with their choice
 * dialog, camera and video capture, the gallery, the NFilePickerActivity picker, downloads started
 * by the WebView, by links and by AndroidJs calls, the ShowImageActivity viewer, printing through
 * a shadowed PrintManager, and cancelled or failed cases. page.answers gets one entry for each
 * file input: the URIs the page receives, or null when the input is cancelled. Downloads and image
 * loads run in the background, so the checks wait through Host.until on toasts, files or view
 * state. Each test makes its own page, and tearDown closes it.
 */
package com.dorsaza.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.nononsenseapps.filepicker.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dorsaza.com.webview.library.activity.ShowImageActivity;
import dorsaza.com.webview.library.activity.WebViewActivity;
import dorsaza.com.webview.library.filepicker.NFilePickerActivity;
import dorsaza.com.webview.library.js.AndroidJs;
import dorsaza.com.webview.library.utils.DirConfig;
import dorsaza.com.webview.library.view.ProgressDialogView;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import okio.ByteString;

/** The page's files: file inputs, the file picker, downloads, the image viewer and printing, from WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    /**
     * Set by each test, and closed after it by tearDown.
     */
    private Page page;

    @After
    public void tearDown() throws Exception {
        page.close();
    }

    @Test
    public void fileInputAnswersEachChoice() throws Exception {
        page = new Page();
        // With the camera permission granted, 拍照 and 录像 start their capture activities; the last
        // test shows what happens without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity host = shadowOf(page.activity);

        // gallery: of three pictures picked, the two that limit/2 allows
        page.fileInput(true, "image/*", "video/*", "limit/2", "text/only-img");
        assertEquals(Arrays.asList("拍照", "录像", "从相册选择"), page.choices());
        page.choose("从相册选择");
        Intent gallery = host.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery asks for images only and allows several picks, because the input is
        // multiple.
        assertEquals("image/*", gallery.getType());
        assertTrue(gallery.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Uri one = Uri.parse("content://media/external/images/media/1");
        Uri two = Uri.parse("content://media/external/images/media/2");
        ClipData clip = ClipData.newRawUri("", one);
        clip.addItem(new ClipData.Item(two));
        clip.addItem(new ClipData.Item(Uri.parse("content://media/external/images/media/3")));
        Intent picked = new Intent();
        picked.setClipData(clip);
        host.receiveResult(gallery, Activity.RESULT_OK, picked);
        // The first two URIs are kept in clip order; the third is dropped.
        assertArrayEquals(new Uri[]{one, two}, page.answers.get(0));

        // camera: the photo comes back compressed by ImageUtil
        page.fileInput(false, "image/*");
        assertEquals(Arrays.asList("拍照", "选择文件"), page.choices());
        page.choose("拍照");
        Intent camera = host.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo a camera would take is written into the file that EXTRA_OUTPUT names, as a
        // 3000×2000 JPEG.
        try (OutputStream out = new FileOutputStream(Page.file(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))) {
            Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // No result intent is needed, because the photo is read from the output file.
        host.receiveResult(camera, Activity.RESULT_OK, null);
        Uri photo = page.answers.get(1)[0];
        // The answer is served through the app's FileProvider.
        assertEquals("com.dorsaza.aqi.shijiazhuang.fileprovider", photo.getAuthority());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Page.file(photo).getPath(), size);
        // The 3000-pixel-wide photo comes back 750 pixels wide.
        assertEquals(750, size.outWidth);

        // video, no camera entry
        page.fileInput(false, "video/*", "text/hidden-camera");
        assertEquals(Arrays.asList("录像", "选择文件"), page.choices());
        page.choose("录像");
        Intent video = host.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        host.receiveResult(video, Activity.RESULT_OK, null);
        // The video's answer is the EXTRA_OUTPUT URI itself, with no copy or compression.
        assertEquals(video.getParcelableExtra(MediaStore.EXTRA_OUTPUT), page.answers.get(2)[0]);

        // a multiple input without limit/N gets the configured number of pictures
        page.fileInput(true, "text/only-img", "text/hidden-camera");
        // With text/only-img and text/hidden-camera no other choice is left, so the gallery starts
        // at once without the dialog; it still allows several picks.
        assertTrue(host.getNextStartedActivityForResult().intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void filePickerShowsFoldersAndKnownTypesAndReturnsFilesOrAFolder() throws Exception {
        page = new Page();
        ShadowActivity host = shadowOf(page.activity);
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        // The folder old is listed among the entries, and notes.txt is the one file the picker
        // leaves out.
        new File(docs, "old").mkdirs();
        for (String name : new String[]{"a.jpg", "PLAN.PDF", "b.docx", "c.xlsx", "d.mp4", "notes.txt"}) {
            new File(docs, name).createNewFile();
        }

        // files for a file input
        page.fileInput(true, "application/pdf");
        page.choose("选择文件");
        ShadowActivity.IntentForResult request = host.getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(NFilePickerActivity.class, request.intent).setup().get();
        open(picker, "docs");
        // ".." comes first, then folders, then files sorted without regard to case, which puts
        // PLAN.PDF last; notes.txt is not shown.
        assertEquals(Arrays.asList("..", "old", "a.jpg", "b.docx", "c.xlsx", "d.mp4", "PLAN.PDF"), names(picker));
        tap(picker, "PLAN.PDF");
        tap(picker, "b.docx");
        // The two taps selected two files, and OK returns them.
        picker.findViewById(R.id.nnf_button_ok).performClick();
        // Hands the picker's result back to the page's activity, as the framework would.
        host.receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Set<File> files = new HashSet<>();
        // Each URI goes through the FileProvider and is mapped back to its file; a set is used so
        // the order does not matter.
        for (Uri uri : page.answers.get(0)) {
            assertEquals("com.dorsaza.aqi.shijiazhuang.fileprovider", uri.getAuthority());
            files.add(Page.file(uri));
        }
        assertEquals(new HashSet<>(Arrays.asList(new File(docs, "PLAN.PDF"), new File(docs, "b.docx"))), files);

        // a folder for androidjs.down with showPick: the file is saved there
        page.server.enqueue(new MockResponse().setBody("月报内容"));
        // With showPick true, down first opens the picker to choose a folder, under
        // REQUEST_CODE_PICK_PATH_DOWN.
        page.js(js -> js.down("{\"url\":\"" + page.url("/files/r.pdf") + "\",\"saveName\":\"月报.pdf\",\"showPick\":true}"));
        request = host.getNextStartedActivityForResult();
        assertEquals(WebViewActivity.REQUEST_CODE_PICK_PATH_DOWN, request.requestCode);
        picker = Robolectric.buildActivity(NFilePickerActivity.class, request.intent).setup().get();
        open(picker, "docs");
        // Pressing OK while inside docs chooses that folder.
        picker.findViewById(R.id.nnf_button_ok).performClick();
        host.receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The file is saved in the chosen folder under saveName.
        saved(new File(docs, "月报.pdf"), "月报内容");
    }

    @Test
    public void downloadsSaveUnderTheGivenOrDerivedNameWithProgress() throws Exception {
        page = new Page();
        // The folder the downloads here are saved in when no other is given.
        File dir = DirConfig.DIR_DOWNLOAD;
        ProgressDialogView dialog = page.activity.getProgressDialogView();

        // the WebView's download: the name from Content-Disposition, progress in the dialog
        page.server.enqueue(new MockResponse().setHeader("Content-Disposition", "attachment; filename*=UTF-8''%E5%B9%B4%E6%8A%A5.xlsx").setBody("xlsx"));
        // DownloadListener arguments: url, user agent, content disposition, MIME type and length.
        // The name still comes from the server's header.
        shadowOf(page.webView).getDownloadListener().onDownloadStart(page.url("/export?id=1"), "", "attachment", "", 4);
        // The progress dialog is showing as soon as the download starts.
        assertTrue(dialog.isShowing());
        saved(new File(dir, "年报.xlsx"), "xlsx");
        assertEquals("正在下载：100%", shadowOf(dialog).getMessage());
        // The final 100% message stays on the dialog after it closes.
        assertFalse(dialog.isShowing());

        // a .txt link, downLoad(url), downLoad(url, saveName), down(json) into its defPath
        page.server.enqueue(new MockResponse().setBody("txt"));
        // Returning true means the activity takes over the .txt link as a download instead of
        // loading it.
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, page.url("/docs/readme.txt")));
        saved(new File(dir, "readme.txt"), "txt");
        page.server.enqueue(new MockResponse().setBody("a"));
        // With no name given, the file is named after the last part of the URL's path.
        page.js(js -> js.downLoad(page.url("/files/a.pdf")));
        saved(new File(dir, "a.pdf"), "a");
        page.server.enqueue(new MockResponse().setBody("b"));
        page.js(js -> js.downLoad(page.url("/files/b.pdf"), "报告.pdf"));
        saved(new File(dir, "报告.pdf"), "b");
        File own = new File(Environment.getExternalStorageDirectory(), "aqi");
        page.server.enqueue(new MockResponse().setBody("c"));
        // defPath picks the folder; the File's text form is its path, put straight into the JSON.
        page.js(js -> js.down("{\"url\":\"" + page.url("/files/c.doc") + "\",\"defPath\":\"" + own + "\"}"));
        saved(new File(own, "c.doc"), "c");

        // saveToGallery: the picture is saved and the media store told
        page.server.enqueue(new MockResponse().setBody("png"));
        page.js(js -> js.saveToGallery(page.url("/img/map.png")));
        // saveToGallery reports with its own toast, not with the "下载成功：path" that saved waits for.
        Host.until(() -> "图片已保存".equals(ShadowToast.getTextOfLatestToast()));
        File picture = new File(dir, "map.png");
        assertEquals("png", read(picture));
        // The media scanner is given the saved file's path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(picture.getPath()));
    }

    @Test
    public void imageLinkOpensTheViewerWhichShowsAndSavesTheImage() throws Exception {
        page = new Page();
        Buffer png = png();
        // Two copies of the image are queued, one for the request that shows it and one for the
        // request that saves it; clone is used because a Buffer is used up when read, and the
        // original is kept for the check at the end.
        page.server.enqueue(new MockResponse().setBody(png.clone()));
        page.server.enqueue(new MockResponse().setBody(png.clone()));
        String url = page.url("/img/station.PNG");
        // The upper-case .PNG extension is still taken as an image, and the link opens the viewer
        // instead of loading.
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, url));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), next.getComponent().getClassName());

        Activity viewer = new Host().start(next);
        ImageView image = viewer.findViewById(dorsaza.com.webview.library.R.id.image_view);
        Host.until(() -> image.getDrawable() != null);
        // The first request the server got was for the image's path.
        assertEquals("/img/station.PNG", page.server.takeRequest().getPath());

        viewer.findViewById(dorsaza.com.webview.library.R.id.save_image).performClick();
        Host.until(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        // Saved under images in external storage, with the name from the URL and its case kept.
        File saved = new File(Environment.getExternalStorageDirectory(), "images/station.PNG");
        assertEquals(png.readByteString(), ByteString.of(Files.readAllBytes(saved.toPath())));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
    }

    @Test
    @Config(shadows = PrintService.class)
    public void printingHandsThePageAndTheDownloadedPdfToThePrintManager() throws Exception {
        // each activity gets its own base context, as on a device (PrintManager needs the activity behind it)
        System.setProperty("robolectric.createActivityContexts", "true");
        try {
            page = new Page();
        } finally {
            System.clearProperty("robolectric.createActivityContexts");
        }
        // printHtml hands the WebView's page to the PrintManager as the first job.
        page.js(AndroidJs::printHtml);
        Host.until(() -> PrintService.names.size() == 1);
        assertEquals("河北空气质量 Print Test", PrintService.names.get(0));

        Buffer pdf = new Buffer().writeUtf8("%PDF-1.4\n%%EOF\n");
        page.server.enqueue(new MockResponse().setBody(pdf.clone()));
        // printPdf downloads the PDF first and then hands it over as the second job.
        page.js(js -> js.printPdf(page.url("/files/aqi.pdf")));
        Host.until(() -> PrintService.names.size() == 2);
        assertEquals("河北空气质量 Print PDF", PrintService.names.get(1));
        // the print service has the adapter write the document out
        File out = new File(page.activity.getCacheDir(), "job.pdf");
        List<String> written = new ArrayList<>();
        // Plays the print system's part: the second job's adapter is asked to write all pages into
        // a file in the cache folder.
        PrintService.adapters.get(1).onWrite(new PageRange[]{PageRange.ALL_PAGES},
                ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE),
                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    public void onWriteFinished(PageRange[] pages) {
                        written.add("finished");
                    }
                });
        // onWriteFinished has been called exactly once by the time onWrite returns.
        assertEquals(Arrays.asList("finished"), written);
        // The written file holds exactly the bytes the server sent.
        assertEquals(pdf.readByteString(), ByteString.of(Files.readAllBytes(out.toPath())));
    }

    @Test
    public void cancelledChoicesAndFailedDownloadsAreAnswered() throws Exception {
        page = new Page();
        ShadowActivity host = shadowOf(page.activity);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // the choice dialog cancelled, a recording cancelled: the page hears null each time
        page.fileInput(false, "image/*");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        page.fileInput(false, "video/*", "text/hidden-camera");
        page.choose("录像");
        // A recording that returns RESULT_CANCELED is also answered null.
        host.receiveResult(host.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(null, null), page.answers);

        // a download the server refuses (it answers 404 to whatever it was not given)
        page.js(js -> js.downLoad(page.url("/files/gone.pdf")));
        Host.until(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the progress dialog is closed and no file is left behind.
        assertFalse(page.activity.getProgressDialogView().isShowing());
        assertFalse(new File(DirConfig.DIR_DOWNLOAD, "gone.pdf").exists());

        // an image that can't be saved
        Activity viewer = new Host().start(new Intent(page.activity, ShowImageActivity.class).putExtra("url", page.url("/img/gone.png")));
        // Clears the toast left by the failed download above, so the wait below needs a new one.
        ShadowToast.reset();
        viewer.findViewById(dorsaza.com.webview.library.R.id.save_image).performClick();
        Host.until(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void captureWithoutCameraPermissionIsAnsweredNull() throws Exception {
        page = new Page();
        page.fileInput(false, "image/*");
        page.choose("拍照");
        // Without the permission, choosing 拍照 answers null straight away.
        assertEquals(1, page.answers.size());
        page.fileInput(false, "video/*", "text/hidden-camera");
        page.choose("录像");
        assertEquals(Arrays.asList(null, null), page.answers);
    }

    /** Waits for DownLoadUtils' "下载成功：path" and checks what was saved there. */
    private static void saved(File file, String content) throws Exception {
        // The toast carries the full saved path, so a match shows the file was saved at that exact
        // path.
        Host.until(() -> ("下载成功：" + file.getPath()).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(content, read(file));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static Buffer png() {
        // A 40×30 PNG made in memory for the server to send.
        Buffer png = new Buffer();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png.outputStream());
        return png;
    }

    /** The system's print service: records each job PrintManager is given, from an activity only, as the system requires. */
    @Implements(PrintManager.class)
    public static class PrintService {
        /**
         * Both lists are static and stay filled for the rest of the run; the printing test reads
         * them at index 0 and 1.
         */
        static final List<String> names = new ArrayList<>();
        static final List<PrintDocumentAdapter> adapters = new ArrayList<>();
        @RealObject
        private PrintManager realManager;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            // Reads the PrintManager's private mContext by reflection; only an Activity context
            // gets through, which is why the printing test turns on activity contexts.
            if (!(ReflectionHelpers.getField(realManager, "mContext") instanceof Activity)) {
                throw new IllegalStateException("Can print only from an activity");
            }
            names.add(name);
            adapters.add(adapter);
            // No job object is returned; the test checks only the name and adapter recorded above.
            return null;
        }
    }

    /** The names the picker lists, once it has loaded its folder. */
    private static List<String> names(Activity picker) throws InterruptedException {
        // Waits for more than one row, that is ".." and at least one entry, so the folder's
        // contents have been laid out.
        Host.until(() -> ((RecyclerView) picker.findViewById(android.R.id.list)).getChildCount() > 1);
        return rows(picker);
    }

    private static List<String> rows(Activity picker) {
        RecyclerView list = picker.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's name is its text1, read in the order the rows are laid out.
            names.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        return names;
    }

    /** Taps the picker's row of that name. */
    private static void tap(Activity picker, String name) throws InterruptedException {
        RecyclerView list = picker.findViewById(android.R.id.list);
        // The row's position comes from names, so the list must have loaded first; idling the main
        // looper then runs the click's work.
        list.getChildAt(names(picker).indexOf(name)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a folder's row and waits for its contents. */
    private static void open(Activity picker, String folder) throws InterruptedException {
        // The old listing stays on screen until the new folder loads, so the wait ends only once
        // the rows differ from these.
        List<String> before = names(picker);
        tap(picker, folder);
        Host.until(() -> !rows(picker).equals(before));
    }
}
