package com.dalvolia.acts.myxixi;

import android.content.Intent;
import android.view.View;

import com.dalvolia.acts.protectors.DownloadQueueActy;

/**
 * Opens the download queue; used by the button on the empty-list view.
 */
final class DownloadQueueClickListener implements View.OnClickListener{
    DownloadQueueClickListener(MyXixiActivity activity) {
        this.activity = activity;
    }
    final MyXixiActivity activity;
    
    @Override
	public final void onClick(View v) {
        Intent intent = new Intent(v.getContext(),DownloadQueueActy.class);
        v.getContext().startActivity(intent);
    }
}
