/*
 * Lets the user submit selected question ids and free text together with device details, then
 * reports the server's answer. Extras SELECTID and USERQUESTION come from the launching intent;
 * submit shows a cancellable progress dialog and posts the form with HttpUtil.postAsync, passing
 * this activity as the DataReceiver. receive turns the reply's status code into a success or
 * failure flag in arg1 of a message to SubmitResultHandler, and a failed post sends the same
 * failure message. Cancel returns RESULT_CANCELED with SUBMITOK false.
 */
package com.dalvolia.acts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvolia.acts.protectors.ProtectViews;
import com.dalvolia.db.sheet.DeviceInfo;
import com.dalvolia.modules.DataReceiver;
import com.dalvolia.modules.HttpUtil;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.util.AndroidUtils;
import com.dalvolia.util.DebugLog;

import java.nio.ByteBuffer;
import java.util.HashMap;

public class SubmitQuestionActy extends SingleActivity implements OnClickListener,DataReceiver{
    Button submitButton,cancelButton;
    TextView osText, machineText,appVersionText;
    ListView questionList;
    QuestionListAdapter questionAdapter;
    /**
     * Question ids chosen on the previous screen; may be null when the extra is absent.
     */
    public int[] selectedIds;
    String []questionItems;
    String userQuestion = null;
    /**
     * arg1 values sent to handler. Status code 100 maps to successFlag.
     */
    static int successFlag = 1;
    static int failureFlag = 0;
    Intent launchIntent;
    CustomAlertDialog progressDialog;
    /**
     * Set on the first submit tap; while true, later taps return at once.
     */
    boolean submitting = false;
    Handler handler = new SubmitResultHandler(this);
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dalvolia.R.layout.questionsubmit);
        launchIntent = getIntent();
        selectedIds = getIntent().getIntArrayExtra("SELECTID");
        userQuestion = getIntent().getStringExtra("USERQUESTION");
        
        submitButton = findViewById(com.dalvolia.R.id.submit);
        cancelButton = findViewById(com.dalvolia.R.id.cancel);
        questionList = findViewById(com.dalvolia.R.id.questionview);
        osText = findViewById(com.dalvolia.R.id.os);
        machineText = findViewById(com.dalvolia.R.id.machine);
        appVersionText = findViewById(com.dalvolia.R.id.appversion);
        // Question labels for QuestionListAdapter, taken from a string-array resource.
        questionItems = this.getResources().getStringArray(com.dalvolia.R.array.question_list);
        questionAdapter = new QuestionListAdapter(this);
        questionList.setAdapter(questionAdapter);
        AndroidUtils.addListFooter(questionList);
        DebugLog.logDebug("............questionacty...");
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        
        // Each line is a localized label followed directly by the device value.
        osText.setText(this.getString(com.dalvolia.R.string.youros)+DeviceInfo.getOsVersion());
        machineText.setText(this.getString(com.dalvolia.R.string.yourmachine)+DeviceInfo.getManufacturer() + " " + DeviceInfo.getModel());
        appVersionText.setText(this.getString(com.dalvolia.R.string.yourappversion)+DeviceInfo.protocolVersion);
    };
    
    @Override
    public final void receive(ByteBuffer bb){
        int statusCode = bb.getInt();
        Message msg = handler.obtainMessage();
        if(statusCode == 100)
            msg.arg1 = successFlag;
        else
            msg.arg1 = failureFlag;

        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View view) {
        if(view == submitButton){
            if(submitting) return;
            submitting = true;
            DialogBuilder builder = new DialogBuilder(this);
            builder.title = this.getString(com.dalvolia.R.string.submitprocess);
            builder.view = ProtectViews.waitingDialogView(view);
            DialogBuilder negativeBuilder = builder.setNegativeButton(this.getString(com.dalvolia.R.string.cancel), new CancelDialogClickListener(this) );
            negativeBuilder.keyListener = new BackKeyDismissListener(this);
            progressDialog = negativeBuilder.setIcon().create();
            progressDialog.show();
            LocalService.getModule(ModuleId.MOD_DATAUPLOAD);
            HashMap param = new HashMap();
            param.put("method", "ques");
            param.put("apkid", QuestionActy.apkId);
            // Ids are joined with commas, for example {3, 7, 12} becomes "3,7,12"; an empty array
            // sends an empty string and a null array omits the key.
            if(selectedIds!=null){
                StringBuilder sb = new StringBuilder();
                for(int i=0;i<selectedIds.length;i++){
                    
                    if(i!=0) sb.append(",");
                    sb.append(selectedIds[i]);
                }
                param.put("quesIdAry", sb.toString());
            }
            // Sent as is, so null when USERQUESTION was not supplied.
            param.put("otherQues", userQuestion);
            // Indices 0 to 5 are read below, so the array must have at least six entries.
            String []deviceInfo = DeviceInfo.getDeviceInfo(); 
            param.put("Manufacturer", deviceInfo[0]);
            param.put("Model", deviceInfo[1]);
            param.put("Sdk", deviceInfo[2]);
            param.put("imei", deviceInfo[3]);
            param.put("clientVersion", deviceInfo[4]);
            param.put("channelId", deviceInfo[5]);
            try{
                // A synchronous failure to start the post is reported through the handler exactly
                // like a non-100 status, so the result screen has one failure path.
                HttpUtil.postAsync("http://www.appsearch.example/AppSearch/search", param, this);
            }catch(Exception ex){
                Message msg = handler.obtainMessage();
                msg.arg1 = failureFlag;
                handler.sendMessage(msg);
                if(DebugLog.debugEnabled) ex.printStackTrace();
                
            }
        }else if(view == cancelButton){
            // Returns the launching intent as result data, keeping its original extras plus
            // SUBMITOK.
            launchIntent.putExtra("SUBMITOK", false);
            setResult(RESULT_CANCELED, launchIntent);
            finish();
        }
    }

  
}
