/*
 * Receives the outcome of a question submit for SubmitQuestionActy. It cancels the progress dialog
 * first. On success it shows a toast, returns the launch intent with SUBMITOK set to true and
 * finishes. Any other arg1 clears submitting so the user can submit again, and shows a
 * network-error toast. Exceptions are swallowed.
 */
package com.dalvolia.acts;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.util.DebugLog;

final class SubmitResultHandler extends Handler 
{
	final SubmitQuestionActy activity;


	SubmitResultHandler(SubmitQuestionActy activity) 
	{
		this.activity = activity;
	}


	@Override
	public final void handleMessage(Message msg) 
	{
		try
        {
            if(activity.progressDialog != null)
                activity.progressDialog.cancel();
            
            if(msg.arg1==SubmitQuestionActy.successFlag)
            {
                Toast.makeText(activity, activity.getString(R.string.submitsuccessful), 2000).show();
                activity.launchIntent.putExtra("SUBMITOK", true);
                // Result code 0 has the same value as RESULT_CANCELED, so the caller has to read
                // the SUBMITOK extra to detect success.
                activity.setResult(0, activity.launchIntent);
                activity.finish();
            }
            else
            {
                // Only the failure path resets submitting, because the success path finishes the
                // activity.
                activity.submitting = false;
                Toast.makeText(activity, activity.getString(R.string.submitneterror), 2000).show();
            }
            DebugLog.logDebug("handleMessage submiting="+activity.submitting);
        }
        catch (Exception e)
        {
        	
        }
	}
}
