/*
 * Turns whatever a PrintDocumentAdapter lays out and writes into a PDF at dir/fileName and reports
 * the outcome to an OnPdfWriteListener. writePdf starts the layout. When the layout finishes, it
 * opens the file and asks the adapter to write every page into it. Each write outcome closes the
 * descriptor before the listener hears of it. A layout that fails or is cancelled is reported at
 * once, and the file is not opened.
 */
package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Writes what a PrintDocumentAdapter prints (e.g. a WebView's) into a PDF file, without the
 * print dialog. It sits in android.print because the layout and write callbacks can only be
 * created from this package.
 */
public class PdfFileWriter {

    public interface OnPdfWriteListener {
        void onSuccess(String filePath);

        /**
         * The error may be null: a null adapter message stays null, and an IOException need not
         * carry a message.
         */
        void onFailure(String error);

        void onCancelled();
    }

    public static void writePdf(PrintAttributes attributes, final PrintDocumentAdapter adapter,
                                File dir, String fileName, final OnPdfWriteListener listener) {
        final File file = new File(dir, fileName);
        // Passing null as the old attributes means there is no earlier layout to compare with. The
        // signal isn't kept anywhere, so this code never cancels; cancellation can only come from
        // the adapter.
        adapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                final ParcelFileDescriptor output;
                try {
                    // MODE_TRUNCATE empties an existing file of the same name, so a shorter new
                    // PDF leaves none of the older bytes behind.
                    output = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                } catch (IOException e) {
                    listener.onFailure(e.getMessage());
                    return;
                }
                // The page count from the layout info is not used; ALL_PAGES asks for every page
                // the adapter has.
                adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, output, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                // The descriptor is closed before onSuccess, so the file is
                                // complete when the listener opens the path.
                                close(output);
                                listener.onSuccess(file.getAbsolutePath());
                            }

                            @Override
                            public void onWriteFailed(CharSequence error) {
                                close(output);
                                listener.onFailure(error == null ? null : error.toString());
                            }

                            @Override
                            public void onWriteCancelled() {
                                close(output);
                                listener.onCancelled();
                            }
                        });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                listener.onFailure(error == null ? null : error.toString());
            }

            @Override
            public void onLayoutCancelled() {
                listener.onCancelled();
            }
        }, null);
    }

    /**
     * Every write outcome goes through here, so the descriptor opened in onLayoutFinished is
     * always closed exactly once.
     */
    private static void close(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (IOException ignored) {
            // the file has been written or given up by now; nothing is left to report
        }
    }
}
