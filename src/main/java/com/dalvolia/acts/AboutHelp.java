package com.dalvolia.acts;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.db.sheet.DeviceInfo;

/**
 * Shows the help page with the current protocol version filled into the version label.
 */
public class AboutHelp extends SingleActivity
{
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.abouthelp);
        TextView text = findViewById(R.id.version);
        text.setText(getString(R.string.currentversion,
                        DeviceInfo.protocolVersion));
    }

}
