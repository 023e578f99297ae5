/*
 * One page of the SplashScreen onboarding flow, collecting a recovery email. The field is
 * prefilled from the stored recovery_email value. The next button shows a prompt through
 * SplashScreen when the field is empty; otherwise it commits the text, hides the keyboard and asks
 * SplashScreen to advance. The fragment must be hosted by SplashScreen, since onClick casts its
 * activity to that type.
 */
package app.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.util.AnalyticsTracker;
import app.util.PreferenceStore;

import com.kidzoye.parentalcontrol.R;
import com.draterel.splash.activity.SplashScreen;

public class RecoveryEmailFragment extends Fragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboard_fragment_recovery_email, null);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.action_next).setOnClickListener(this);
        EditText emailField = view.findViewById(R.id.passwordET);
        // With nothing stored, the default is null, which leaves the field empty on the first
        // visit.
        emailField.setText(PreferenceStore.getInstance(requireContext()).getString("recovery_email", null));
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.setScreen(getActivity(), "SetRecoveryEmail");
    }

    @Override
    public void onClick(View v) {
        // The field is looked up again from the fragment's view rather than kept in a field, so
        // getView() must be non-null at click time.
        EditText emailField = getView().findViewById(R.id.passwordET);
        String email = emailField.getText().toString();
        SplashScreen splashScreen = (SplashScreen) getActivity();
        // Only emptiness is checked; any other text, such as a single space, is stored as the
        // email.
        if (TextUtils.isEmpty(email)) {
            splashScreen.showMessage(getString(R.string.set_recovery_email));
        } else {
            // Set the data and move to the next slide
            AnalyticsTracker.logEvent("SET_EMAIL_SUCCESS");
            PreferenceStore.getInstance(requireContext()).commitString("recovery_email", email);
            InputMethodManager imm =
                    (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
            splashScreen.goToNextPage();
        }
    }
}
