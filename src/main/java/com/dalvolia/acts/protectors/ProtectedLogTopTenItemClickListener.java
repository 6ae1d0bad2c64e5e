/*
 * Opens DetailActivity for a tapped top-ten app, passing its package as PKG and true as LOG, with
 * request code 0. Nothing happens while protectedRecords is null, or for a position past the
 * list's end, such as the no_app row of an empty list.
 */
package com.dalvolia.acts.protectors;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalvolia.db.records.ProtectedCommonHistoryRecord;

final class ProtectedLogTopTenItemClickListener implements AdapterView.OnItemClickListener {

    final ProtectedLogTopTen topTen;

    ProtectedLogTopTenItemClickListener(ProtectedLogTopTen topTen) {
        this.topTen = topTen;
    }

    public final void onItemClick(final AdapterView parent, final View view,
                                  final int position, final long id) {
        if (topTen.protectedRecords == null) {
            return;
        }
        ProtectedCommonHistoryRecord item = null;

        if (topTen.protectedRecords != null
                && topTen.protectedRecords.size() > position)
            item = (ProtectedCommonHistoryRecord) topTen.protectedRecords.get(position);

        // Section title rows are records too, but tapping them opens nothing.
        if (item != null && !item.isTopTenTitle()) {
            Intent intent = new Intent(topTen, DetailActivity.class);
            intent.putExtra("PKG", item.getPkg());
            intent.putExtra("LOG", true);

            topTen.startActivityForResult(intent, 0);
        }
    }
}
