/*
 * Reacts to a folder choice in the properties dialog's spinner by recording it and revalidating
 * input.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.view.View;
import android.widget.AdapterView;

import com.seldedex.mobile.browser.utl.R;

final class FolderSelectedListener implements AdapterView.OnItemSelectedListener {

    final BookmarkPropertiesDialog dialog;

    FolderSelectedListener(BookmarkPropertiesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Uses id as the adapter position; the cast requires every adapter item to be a
        // BookmarkFolder.
        BookmarkFolder selectedFolder = (BookmarkFolder) parent.getAdapter().getItem((int) id);
        new StringBuilder("=> Selected folder: ").append(selectedFolder);

        // Both checks run, so choosing the "new folder" entry opens NewFolderDialogFragment and
        // also stores that entry as selectedFolder.
        if (selectedFolder.title.equalsIgnoreCase(dialog.getResources().getString(R.string.action_new_folder))) {
            NewFolderDialogFragment.newInstance().show(dialog.getFragmentManager(), null);
        }

        // Choosing the placeholder entry leaves the earlier selection in place.
        if (!selectedFolder.title.equalsIgnoreCase(dialog.getResources().getString(R.string.action_select_a_folder))) {
            dialog.selectedFolder = selectedFolder;
            dialog.validateInput();
        }
    }

    @Override public final void onNothingSelected(AdapterView<?> parent) {}
}
