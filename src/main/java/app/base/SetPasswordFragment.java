/*
 * Onboarding page that sets the lock password, entered either by typing or through the
 * BlurLockView keypad. Keypad presses append to and trim the same text field. The next button
 * rejects an empty entry with a SplashScreen message; otherwise it commits the text under
 * lock_mode_password and moves the SplashScreen pager on.
 */
package app.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.util.AnalyticsTracker;
import app.util.PreferenceStore;

import com.kidzoye.parentalcontrol.R;
import com.nightonke.blurlockview.BlurLockView;
import com.draterel.splash.activity.SplashScreen;

public class SetPasswordFragment extends Fragment implements View.OnClickListener, BlurLockView.OnPressListener {
   /**
    * Shared by the click handler and both keypad callbacks, and assigned in onViewCreated, so
    * those callbacks rely on the view already existing.
    */
   private EditText passwordField;
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.onboard_fragment_set_password, null);
   }


   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      view.findViewById(R.id.action_next).setOnClickListener(this);
      passwordField = view.findViewById(R.id.passwordET);
      BlurLockView lockView = view.findViewById(R.id.blurlockview);
      lockView.setPressListener(this);
      setHasOptionsMenu(true);
   }

   @Override
   public void onResume() {
      super.onResume();
      AnalyticsTracker.setScreen(getActivity(), "SetPassword");
   }


   @Override
   public void onClick(View view) {
      String password = passwordField.getText().toString();
      SplashScreen splashScreen = (SplashScreen) getActivity();
      if (TextUtils.isEmpty(password)) {
         splashScreen.showMessage(getString(R.string.set_password));
      } else {
         // Set Password
         AnalyticsTracker.logEvent("SET_PASSWORD_SUCCESS");
         // The password is stored as typed, with no length or character check beyond being
         // non-empty.
         PreferenceStore.getInstance(requireContext()).commitString("lock_mode_password", password);
         splashScreen.goToNextPage();
      }
   }
   @Override
   public void onNumberPressed(String addText) {
      passwordField.append(addText);
   }


   @Override
   public void onDeletePressed() {
      int length = passwordField.getText().length();
      // Removes only the last character: for "1234", length 4 gives delete(3, 4), leaving "123";
      // an empty field is left alone.
      if (length > 0)
         passwordField.getText().delete(length - 1, length);
   }
}
