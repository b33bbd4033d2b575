/*
 * Wraps AlertDialog.Builder for the context given at construction. create sets the title and
 * message, adds each requested button and the icon, and shows the dialog before returning it.
 */
package org.renmevik.util.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds and shows an AlertDialog; a button appears only where its text resource is given (non-zero).
 */
public class DialogHelper {
    /**
     * Showing a dialog needs a window, so this is expected to be an Activity context.
     */
    public Context mContext;

    public DialogHelper(Context context) {
        this.mContext = context;
    }

    public AlertDialog create(String title, String message,
                              DialogInterface.OnClickListener positiveListener, int positiveText,
                              DialogInterface.OnClickListener negativeListener, int negativeText,
                              DialogInterface.OnClickListener neutralListener, int neutralText,
                              int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message);
        // Buttons are checked independently. A listener passed with text 0 is dropped, and a null
        // listener with text still gives a button that just dismisses the dialog.
        if (positiveText != 0) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != 0) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        if (neutralText != 0) {
            builder.setNeutralButton(neutralText, neutralListener);
        }
        if (icon != 0) {
            builder.setIcon(icon);
        }
        AlertDialog dialog = builder.create();
        // Already showing when returned, so callers can dismiss it or use getButton right away.
        dialog.show();
        return dialog;
    }
}
