/*
 * Opens the question screen for the app on the detail screen, passing the guid from
 * WashVersion.getGuid under the APKID extra.
 */
package com.dalvolia.acts.protectors;

import android.content.Intent;
import android.view.View;

import com.dalvolia.acts.QuestionActy;
import com.dalvolia.modules.LocalService;
import com.dalvolia.util.DebugLog;
import com.dalvolia.util.WashVersion;

final class QuestionClickListener implements View.OnClickListener {

    final DetailActivity activity;
    
    QuestionClickListener(DetailActivity act) {
        activity = act;
    }
    
    @Override
    public final void onClick(View view) {
        // Any failure while getting the guid or starting the screen is logged, and the click
        // otherwise has no effect.
        try {
            String guid = WashVersion.getGuid(LocalService.instance, activity.packageName);
            Intent questionIntent = new Intent(activity, QuestionActy.class);
            questionIntent.putExtra("APKID", guid);
            activity.startActivity(questionIntent);
        } catch(Throwable t) {
            DebugLog.logException(t);
        }
    };
    
}
