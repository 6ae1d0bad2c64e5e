/*
 * Opens DetailActivity for the tapped log entry, passing its package name as PKG and true as LOG,
 * with request code 0. Nothing happens while the list is null, or for a position past its end. One
 * such case is the single no_app row of an empty list.
 */
package com.dalvolia.acts.protectors;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class ProtectedLogItemClickListener implements AdapterView.OnItemClickListener {

    final ProtectedLog log;

    ProtectedLogItemClickListener(ProtectedLog log) {
        this.log = log;
    }

    public final void onItemClick(final AdapterView parent, final View view,
                                  final int position, final long id) {
        if (log.permissionItems == null) {
            return;
        }
        ProtectedLogEntry item = null;

        if (log.permissionItems != null
                && log.permissionItems.size() > position)
            item = (ProtectedLogEntry) log.permissionItems.get(position);

        if (item != null) {
            Intent intent = new Intent(log, DetailActivity.class);
            intent.putExtra("PKG", item.packageName);
            intent.putExtra("LOG", true);

            log.startActivityForResult(intent, 0);
        }
    }
}
