package com.draterel.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.kidzoye.parentalcontrol.R;

/**
 * Feedback from the rating sheet: the text is handed to an email app, addressed to the app's
 * support address.
 */
public class FeedbackActivity extends BaseActivity {

    private static final String SUPPORT_EMAIL = "support@example.com";

    private EditText feedbackView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected int getTitleResId() {
        return R.string.feedback;
    }

    @Override
    protected void initViews() {
        feedbackView = findViewById(R.id.feedback);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String text = feedbackView.getText().toString().trim();
        // Empty or blank feedback is ignored silently.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // ACTION_SENDTO with a mailto: URI offers only email apps, not every app that can share
        // text.
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_EMAIL));
        // For example "<app name> <feedback>", from the two string resources.
        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.feedback));
        email.putExtra(Intent.EXTRA_TEXT, text);
        try {
            startActivity(email);
            // The screen closes only once an email app has started. Otherwise the text stays so it
            // can be sent later.
            finish();
        } catch (ActivityNotFoundException e) {
            showMessage(R.string.no_email_app);
        }
    }
}
