/*
 * Hands an already downloaded PDF to the Android print framework unchanged. onLayout describes it
 * as one document whose page count is left to the print service, and onWrite then copies the
 * file's bytes into the descriptor the service supplies. The file given to the constructor is the
 * only state, and both callbacks read it.
 */
package dorsaza.com.webview.library.utils;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把已下载的 PDF 文件原样交给打印服务
 */
public class PrintPdfAdapter extends PrintDocumentAdapter {

    private final File file;

    public PrintPdfAdapter(File file) {
        this.file = file;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal != null && cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // PAGE_COUNT_UNKNOWN is used because the PDF is never parsed here, so the print service
        // counts the pages itself; the file name becomes the print job's document name.
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(file.getName())
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build();
        // Passing true for the changed flag tells the framework the layout changed, so it goes on
        // to request the content through onWrite.
        callback.onLayoutFinished(info, true);
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        try (InputStream in = new FileInputStream(file);
             OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Cancellation is checked once per 8 KB chunk, so a cancel takes effect at the
                // next chunk boundary and leaves whatever was already written in the destination.
                if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    return;
                }
                out.write(buffer, 0, len);
            }
            out.flush();
            // The requested page ranges are not used: the whole file is copied and ALL_PAGES is
            // reported, so page selection is left to the print service.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (Exception e) {
            // Any exception, such as a missing file or a closed descriptor, fails the job with the
            // exception text as its message; try-with-resources has already closed both streams by
            // this point.
            callback.onWriteFailed(e.toString());
        }
    }
}
