/*
 * Handles a tap in BookmarkActivity's file chooser. Tapping a directory changes the activity's
 * current directory and reshows the same builder with the new item list. Tapping a file imports it
 * through BookmarkManager.importFromFile, then shows a toast for a positive count or an error
 * dialog otherwise.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.seldedex.mobile.browser.utils.DialogHelper;
import com.seldedex.mobile.browser.util.OkClickListener;
import com.seldedex.mobile.browser.utl.R;

final class FileChooserClickListener implements DialogInterface.OnClickListener {

    final BookmarkActivity activity;
    final AlertDialog.Builder builder;

    FileChooserClickListener(BookmarkActivity activity, AlertDialog.Builder builder) {
        this.activity = activity;
        this.builder = builder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Taps outside fileList's bounds are ignored.
        if (which >= 0 && which < activity.fileList.length) {
            if (activity.fileList[which].isDirectory()) {
                activity.changeDirectory(activity.fileList[which]);
                // Passes this listener again so taps in the refreshed list are handled the same
                // way.
                builder.setItems(activity.dialogView, this);
                builder.show();
            } else {
                int importCount = activity.bookmarkManager.importFromFile(activity.fileList[which]);
                // Only a positive count counts as success. An empty file (0), a null file (-1) and
                // a read or parse error (-2) all show the error dialog.
                if (importCount > 0) {
                    Toast.makeText(activity, importCount + " " + activity.getString(R.string.message_import),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Context context = activity;
                    String title = activity.getString(R.string.title_error);
                    String message = activity.getString(R.string.import_bookmark_error);
                    AlertDialog.Builder errorBuilder = new AlertDialog.Builder(context);
                    errorBuilder.setTitle(title);
                    errorBuilder.setMessage(message).setCancelable(true)
                            .setPositiveButton(context.getResources().getString(R.string.action_ok), new OkClickListener());
                    AlertDialog errorDialog = errorBuilder.create();
                    errorDialog.show();
                    // Styling comes after show, once the dialog's views exist.
                    DialogHelper.DialogStyler.styleDialog(context, errorDialog);
                }
                // The chooser is dismissed only after a file, not a directory, is chosen.
                activity.dismissChooser();
            }
        }
    }
}
