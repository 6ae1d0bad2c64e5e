/*
 * Shows the upload screen and opens UploadDialogActy each time the upload button is clicked; the
 * activity itself acts as the button's click listener.
 */
package com.dalvolia.acts.protectors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalvolia.R;

public class PermissionHistoryUploadActivity
extends Activity
implements View.OnClickListener {
    Button uploadButton;

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, UploadDialogActy.class);
        this.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.permissionupload);
        this.uploadButton = (Button) this.findViewById(R.id.upload);
        this.uploadButton.setOnClickListener(this);
    }
}
