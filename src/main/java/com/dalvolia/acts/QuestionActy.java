/*
 * A feedback form that lists preset questions from the question_list string array, with a parallel
 * checked array, plus a free-text field. Submit needs at least one checked question or non-blank
 * text. It passes the chosen indices and any trimmed text to SubmitQuestionActy, and closes when
 * that screen returns SUBMITOK set to true. The launch intent's APKID is kept in a static field.
 */
package com.dalvolia.acts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.util.AndroidUtils;
import com.dalvolia.util.DebugLog;

public class QuestionActy extends SingleActivity
        implements View.OnClickListener {
    /**
     * 问题列表
     */
    ListView questionList;
    /**
     * 问题字符串列表
     */
    String[] questionTexts;
    QuestionAdapter questionAdapter;
    Button submitButton;
    Button cancelButton;
    TextView otherQuestion;
    /**
     * 问题是否被选中
     */
    boolean[] checked;

    /**
     * Static, so every launch overwrites it. It is null if the intent has no APKID extra.
     */
    public static String apkId = "";

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode,
                resultCode, data);
        // A cancelled result or one without SUBMITOK leaves the form open.
        if (data != null) {
            boolean submitted = data.
                    getBooleanExtra("SUBMITOK", false);
            if (submitted) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View btn) {
        if (btn == this.submitButton) {
            int checkNo = 0;
            for (int i = 0; i < checked.length;
                 i++) {
                if (checked[i]) {
                    checkNo++;
                }
            }
            if (checkNo == 0 && otherQuestion.
                    getText().toString().trim().
                    length() == 0) {
                Toast.makeText(this, this.
                        getString(R.string.suberror),
                        2000).show();
                return;
            } else {
                Intent intent = new Intent(this,
                        SubmitQuestionActy.class);
                // USERQUESTION is added only when the trimmed text is non-empty.
                if (otherQuestion.getText().
                        toString().trim().length() > 0) {
                    intent.putExtra("USERQUESTION",
                            otherQuestion.getText().
                                    toString().trim());
                }

                // Holds the checked indices in ascending order. Example: checked {false, true,
                // false, true} gives [1, 3].
                int[] selectIds = new int[checkNo];
                int selectNo = 0;
                for (int i = 0; i < checked.length;
                     i++) {
                    if (checked[i]) {
                        selectIds[selectNo] = i;
                        selectNo++;
                    }
                }
                // Always sent, as an empty array when only text was given.
                intent.putExtra("SELECTID",
                        selectIds);
                startActivityForResult(intent, 0);
            }

        } else if (btn == this.cancelButton) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question);

        apkId = this.getIntent().getStringExtra("APKID");
        DebugLog.logDebug(
                "........apkid====" + apkId);
        submitButton = this.findViewById(R.id.submit);
        cancelButton = this.findViewById(R.id.cancel);
        otherQuestion = this.findViewById(R.id.otherquestion);

        questionList = this.findViewById(R.id.questionview);
        questionTexts =
                this.getResources().
                        getStringArray(R.array.
                                question_list);
        questionAdapter =
                new QuestionAdapter(this);
        questionList.setAdapter(questionAdapter);
        AndroidUtils.addListFooter(questionList);
        // One flag per question, all starting as false.
        checked = new boolean[questionTexts.length];
        DebugLog.logDebug(
                "............questionacty...");
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

}
