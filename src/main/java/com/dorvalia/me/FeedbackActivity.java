/*
 * Lets a signed-in user pick any of four preset issues, add free text, and send the combined text
 * to the server. Each preset button toggles its own 0/1 flag and its text colour. submit reads
 * those flags, the button labels and the text box to build one string. onResume reads the sign-in
 * state into a flag that submit checks, and also re-enables the submit button that a send
 * disables.
 */
package com.dorvalia.me;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvalia.api.ServerApi;
import com.dorvalia.comment.log.UserCache;
import com.dorvalia.mytv.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {
    private Button btn0;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private EditText content;
    private Button btnSubmit;

    /**
     * 1 means the matching button is selected and 0 means it is not. Only the click listeners
     * change these values.
     */
    int btn0status = 0;
    int btn1status = 0;
    int btn2status = 0;
    int btn3status = 0;
    /**
     * Refreshed on every onResume and false until then.
     */
    private boolean isLogin=false;

    private void submit() {
	    // Shows a message and stops the submission when not signed in.
	    if(!isLogin){
	        Toast.makeText(getApplicationContext(), "Please sign in to send your feedbacks.", Toast.LENGTH_SHORT).show();
	        return;
        }

    	List<String> issues = new ArrayList<String>();

        if (btn0status == 1) {
            String text = btn0.getText().toString();
            issues.add(text);
        }
        if (btn1status == 1) {
            String text = btn1.getText().toString();
            issues.add(text);
        }
        if (btn2status == 1) {
            String text = btn2.getText().toString();
            issues.add(text);
        }
        if (btn3status == 1) {
            String text = btn3.getText().toString();
            issues.add(text);
        }
        // Selected labels are joined with commas and the typed text is appended directly after
        // them with no separator. For example, labels "A" and "C" with text "x" give "A,Cx", while
        // no labels and no text give an empty string.
        String feedback = "";
        if (issues.size() > 0) {
            feedback = TextUtils.join(",", issues);
        }
        String otherIssue = content.getText().toString();
        feedback += otherIssue;

        // Empty only when no button is chosen and the text box is empty. Text made only of
        // whitespace still counts as content.
        if (feedback.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please choose your issue.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled while the request is pending, so it blocks repeat sends. On success the
        // activity finishes. After an error the button stays disabled until the next onResume.
        btnSubmit.setEnabled(false);
        ServerApi.getInstance().sendFeedback(feedback, new ServerApi.Callback() {
            @Override
            public void onSuccess(JSONObject reply) {
                Toast.makeText(getApplicationContext(), "Your feedback has been sent.", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(int error) {
                Toast.makeText(getApplicationContext(), "Your feedback cannot been submitted.", Toast.LENGTH_SHORT).show();
            }
        });
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        btn0 = (Button) findViewById(R.id.btn_issue_1);
        btn1 = (Button) findViewById(R.id.btn_issue_2);
        btn2 = (Button) findViewById(R.id.btn_issue_3);
        btn3 = (Button) findViewById(R.id.btn_issue_4);
        content = (EditText) findViewById(R.id.feedback_content);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        // Captured as final so the four listeners below can switch between the two colours.
        final ColorStateList primaryColor = getResources().getColorStateList(R.color.colorPrimary);
        final ColorStateList blackColor = getResources().getColorStateList(R.color.colorBlack);

        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flag and the colour together, so the colour always shows whether
                // submit will include this label. The three listeners below repeat this for their
                // own buttons.
                if (btn0status == 0) {
                    btn0status = 1;
                    btn0.setTextColor(primaryColor);
                } else {
                    btn0status = 0;
                    btn0.setTextColor(blackColor);
                }
            }
        });

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn1status == 0) {
                    btn1status = 1;
                    btn1.setTextColor(primaryColor);
                } else {
                    btn1status = 0;
                    btn1.setTextColor(blackColor);
                }
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn2status == 0) {
                    btn2status = 1;
                    btn2.setTextColor(primaryColor);
                } else {
                    btn2status = 0;
                    btn2.setTextColor(blackColor);
                }
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn3status == 0) {
                    btn3status = 1;
                    btn3.setTextColor(primaryColor);
                } else {
                    btn3status = 0;
                    btn3.setTextColor(blackColor);
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume, so signing in elsewhere and returning enables sending without
        // recreating the screen. When signed out, a toast shows here and again on each submit
        // attempt.
        if(!UserCache.getInstance().isLoggedIn()){
            isLogin=false;
            Toast.makeText(getApplicationContext(), "Please sign in to send your feedback.", Toast.LENGTH_SHORT).show();
        } else {
            isLogin=true;
        }
        btnSubmit.setEnabled(true);
    }
}
