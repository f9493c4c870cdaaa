/*
 * Expand button handler for a link grid: it grows the grid to fit every row, reveals the collapse
 * button and hides the clicked button.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;
import android.view.ViewGroup;

final class ExpandClickListener implements View.OnClickListener {

    final LinkGridCard component;

    ExpandClickListener(LinkGridCard gridCard) {
        component = gridCard;
    }

    @Override
    public final void onClick(View view) {
        ViewGroup.LayoutParams layoutparams = component.gridView.getLayoutParams();
        // The height covers all rows; for example, 3 rows of 100 px give 300 px. It relies on
        // calculateLayout having already set both fields.
        layoutparams.height = component.rowHeight * component.totalRows;
        component.gridView.setLayoutParams(layoutparams);
        component.lessButton.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
    }
}
