/*
 * Hosts four tabs (allow history, forbid history, top-ten ranking, upload) whose bodies are child
 * activities run through the LocalActivityManager. Each tab's decor view is created on first use,
 * cached in a field, and swapped into container when its button is clicked. The static
 * selectedIndex records the last chosen tab so a new instance can reopen the allow or forbid tab.
 * Back finishes the activity and all other keys are swallowed.
 */
package com.dalvolia.acts;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalvolia.acts.protectors.PermissionHistoryActivity;
import com.dalvolia.acts.protectors.PermissionHistoryUploadActivity;
import com.dalvolia.acts.protectors.ProtectedLogTopTen;
import com.dalvolia.util.DebugLog;

public class SecSettingActy extends MyActyGroup implements OnClickListener {
    /**
     * Tab buttons; setSelect keeps exactly the button of the shown view selected.
     */
    Button  allowButton, forbidButton, rankButton, upButton;
    /**
     * Cached decor views of the child activities, null until their tab is first shown.
     */
    View    allowView, forbidView, rankView, upView;
    LinearLayout container;
    long pendingTime = 0;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(com.dalvolia.R.string.syslog);
        setContentView(com.dalvolia.R.layout.secsetting);
        allowButton = findViewById(com.dalvolia.R.id.allowBtn);
        forbidButton = findViewById(com.dalvolia.R.id.forbidBtn);
        rankButton = findViewById(com.dalvolia.R.id.rankBtn);
        upButton = findViewById(com.dalvolia.R.id.upBtn);
        container = findViewById(com.dalvolia.R.id.container);
        allowButton.setOnClickListener(this);
        forbidButton.setOnClickListener(this);
        rankButton.setOnClickListener(this);
        upButton.setOnClickListener(this);
        // Provisional highlight; the show call below runs setSelect, which sets the real one.
        allowButton.setSelected(true);
        // Only 0 opens the allow tab; any other saved index, including 2 or 3, opens the forbid
        // tab.
        if(selectedIndex == 0)
            showAllowTab();
        else
            showForbidTab();
    };

    
   
    @Override
    protected void onDestroy() {
  
        DebugLog.logDebug("secsettingacty ondestroy");
        super.onDestroy();
       
    }

    /**
     * Static, so it outlives this activity instance within the process: 0 allow, 1 forbid, 2 rank,
     * 3 upload.
     */
    static int selectedIndex = 0;

    public static int getSelectedIndex() {
        return selectedIndex;
    }
    /**
     * Starts PermissionHistoryActivity under the id "forbid" with the allow extra set to false on
     * first call, then refreshes its list on every show. container must be empty or not already
     * hold this view, since a view cannot be added to two parents.
     */
    private void showForbidTab() {
        if (forbidView == null) {
            Intent intent = new Intent(this, PermissionHistoryActivity.class);
            intent.putExtra(PermissionHistoryActivity.extraIsAllow, false);
            forbidView = getLocalActivityManager().startActivity("forbid",
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
            forbidView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }
        ((PermissionHistoryActivity)getLocalActivityManager().getActivity("forbid")).refreshList();
        container.addView(forbidView);
        setSelect(forbidView);
    }
    /**
     * Same as showForbidTab but for the "allow" child with the extra set to true.
     */
    private void showAllowTab() {
        if (allowView == null) {
            Intent intent = new Intent(this, PermissionHistoryActivity.class);
            intent.putExtra(PermissionHistoryActivity.extraIsAllow, true);
            allowView = getLocalActivityManager().startActivity("allow",
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
            allowView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }
        ((PermissionHistoryActivity)getLocalActivityManager().getActivity("allow")).refreshList();
        container.addView(allowView);
        setSelect(allowView);
    }
    @Override
    public void onClick(View v) {
        DebugLog.logDebug("secsetting onclick!!!");
        // Empties the container first so the cached view for the chosen tab can be re-added
        // without already having a parent.
        container.removeAllViews();
        if (v == allowButton) {
            showAllowTab();
        } else if (v == forbidButton) {
            showForbidTab();
        } else if (v == rankButton) {
            // The ranking tab calls reloadIfNeeded on every show; the upload tab below is shown
            // without any refresh.
            if (rankView == null) {
                Intent i = new Intent(this, ProtectedLogTopTen.class);
                rankView = getLocalActivityManager().startActivity("topten", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
                rankView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            }
            
            ((ProtectedLogTopTen)getLocalActivityManager().getActivity("topten")).reloadIfNeeded();
            container.addView(rankView);
            setSelect(rankView);
        } else if (v == upButton) {
            if (upView == null) {
                Intent i = new Intent(this, PermissionHistoryUploadActivity.class);
                upView = getLocalActivityManager().startActivity("ProtectedLog", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
                upView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            }
            container.addView(upView);
            setSelect(upView);
        }
    }
    
    /**
     * Selects only the button whose cached view equals the argument, then stores the first
     * selected index in allow, forbid, rank, upload order; if none matches, selectedIndex keeps
     * its old value.
     */
    public void setSelect(View selected) {
        allowButton.setSelected(selected == allowView);
        forbidButton.setSelected(selected == forbidView);
        rankButton.setSelected(selected == rankView);
        upButton.setSelected(selected == upView);
        
        if(allowButton.isSelected()) selectedIndex = 0;
        else if(forbidButton.isSelected()) selectedIndex = 1;
        else if(rankButton.isSelected()) selectedIndex = 2;
        else if(upButton.isSelected()) selectedIndex = 3;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so no key event reaches the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }
}
