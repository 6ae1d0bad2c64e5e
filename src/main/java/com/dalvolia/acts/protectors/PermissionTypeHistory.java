/*
 * Shows the history of a single permission type, chosen by the int extra extraType, for allowed or
 * blocked actions per extraIsAllow. onCreate takes the icon and titles from PermissionType.byCode,
 * keyed by the type code as a string, then starts a HistoryLoadThread. It also registers as a
 * block listener, so new records call reload and the load runs again. showSummary fills the app
 * count, the total count and the XY chart.
 */
package com.dalvolia.acts.protectors;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.acts.SingleActivity;
import com.dalvolia.acts.charcomponent.XYCharView;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.modules.Reloadable;
import com.dalvolia.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class PermissionTypeHistory
        extends SingleActivity
    implements Reloadable
{
    public static String extraType = "type_key";
    public static String extraIsAllow = "isallow_key";

    boolean isAllow;
    int typeId = 0;
    /**
     * Handler tied to this activity, passed to the loader path through HistoryHandler.
     */
    Handler handler = new HistoryHandler(this);

    private void loadHistory() {
        new HistoryLoadThread(this).start();
    }

    @Override
    public final void reload()
    {
        this.loadHistory();
    }

    /**
     * Does nothing when the layout has no XY chart. Otherwise it sums one count per record,
     * getAllowCnt in allow mode and getCnt otherwise; e.g. records with 3 and 5 show 2 apps and 8
     * times.
     */
    public final void showSummary(List records, ArrayList items)
    {
        XYCharView xyCharView = (XYCharView)this.findViewById(R.id.xychar);
        if (xyCharView != null)
        {
            int sumCheckCount = 0;
            for (ProtectedCommonHistoryRecord record : (List<ProtectedCommonHistoryRecord>) records)
            {
                sumCheckCount += this.isAllow ? record.getAllowCnt() : record.getCnt();
            }
            ((TextView)this.findViewById(R.id.appcnt)).setText(this.getString(R.string.permissiontypehistory_appcount) + records.size());
            ((TextView)this.findViewById(R.id.timecnt)).setText(this.getString(R.string.permissiontypehistory_timecount) + sumCheckCount);
            xyCharView.setItems(items);
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        this.setContentView(R.layout.permission_type_history);
        this.typeId = this.getIntent().getIntExtra(extraType, -1);
        // -1 is the default for a missing type extra; the activity finishes and returns before any
        // lookup, load or listener registration.
        if (this.typeId == -1)
        {
            this.finish();
            return;
        }
        this.isAllow = this.getIntent().getBooleanExtra(extraIsAllow, true);
        // byCode is keyed by the decimal string of the type id, e.g. 7 becomes "7".
        int titleId = PermissionType.byCode.get(String.valueOf(this.typeId)).getTitle(this.isAllow);
        int iconId = PermissionType.byCode.get(String.valueOf(this.typeId)).getOnExeclIcon();
        ((ImageView)this.findViewById(R.id.icon)).setImageResource(iconId);
        String title = this.getString(titleId);
        this.setTitleText(title);
        ((TextView)this.findViewById(R.id.title)).setText(this.isAllow ? this.getString(PermissionType.byCode.get(String.valueOf(this.typeId)).getOnShortDesc()) : this.getString(PermissionType.byCode.get(String.valueOf(this.typeId)).getOffShortDesc()));
        ((TextView)this.findViewById(R.id.chartTitle)).setText(this.getString(this.isAllow ? R.string.permissiontypehistory_chartitle_allow : R.string.permissiontypehistory_chartitle_forbid, new Object[]{title}));
        DebugLog.logDebug("PermissionTypeHistory=getlist");
        this.loadHistory();
        ProtectedCommonHistoryRecord.addBlockListener(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ProtectedCommonHistoryRecord.removeBlockListener(this);
    }
}
