/*
 * Bottom sheet that asks the user to rate the app. It has four tappable views: close, two that
 * both start the rating prompt, and one that opens the feedback screen. Every tap logs its own
 * analytics event and then dismisses the sheet. Only the feedback path also turns off the
 * show_rating_layer setting.
 */
package app.blocklist;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kidzoye.parentalcontrol.R;
import com.draterel.view.FeedbackActivity;

import app.applock.PrefsContract;
import app.base.BottomSheetBase;
import app.util.AnalyticsTracker;
import app.util.AppNavigator;

public class RateAppSheet extends BottomSheetBase implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.btm_sht_rate_the_app, container, false);
        bindViews(view);
        return view;
    }

    /**
     * All four views share this sheet as their click listener, and onClick tells them apart by
     * view id.
     */
    private void bindViews(View view) {
        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.stars).setOnClickListener(this);
        view.findViewById(R.id.go_pro).setOnClickListener(this);
        view.findViewById(R.id.write_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                AnalyticsTracker.logEvent("FEEDBACK_CLOSE");
                dismiss();
                break;
            // The go_pro and stars views do the same thing; they differ only in the event they
            // log.
            case R.id.go_pro:
                AnalyticsTracker.logEvent("FEEDBACK_RATE");
                AppNavigator.promptRating(getActivity());
                dismiss();
                break;
            case R.id.stars:
                AnalyticsTracker.logEvent("FEEDBACK_STARS");
                AppNavigator.promptRating(getActivity());
                dismiss();
                break;
            case R.id.write_feedback:
                AnalyticsTracker.logEvent("FEEBACK");
                // The feedback screen is started before the flag is written and the sheet
                // dismissed. The two rating branches leave show_rating_layer as it was.
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                hideRatingLayer();
                dismiss();
                break;
        }
    }

    private void hideRatingLayer() {
        ContentValues contentValues = new ContentValues();
        // Written through the content provider so the change goes wherever
        // PrefsContract.naukriSettingsPrefUri stores settings.
        contentValues.put("show_rating_layer", false);
        requireContext().getContentResolver().insert(PrefsContract.naukriSettingsPrefUri, contentValues);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Logged each time the sheet's view is created.
        AnalyticsTracker.logEvent("SHOW_FEEDBACK_LAYER");
    }
}
