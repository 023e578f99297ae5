/*
 * Shows a two-button confirmation dialog and reports the tapped button to a ConfirmListener.
 * newInstance puts the string resource ids in the arguments. onCreateDialog removes the window
 * title and onCreateView inflates the layout. onViewCreated reads the ids back, fills the heading,
 * description and button labels, and routes both buttons to onClick. onClick closes the dialog and
 * then calls the listener.
 */
package com.draterel.home.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.kidzoye.parentalcontrol.R;

public class ConfirmDialogFragment extends DialogFragment implements View.OnClickListener {


    private ConfirmListener listener;

    /**
     * Only resource ids go into the arguments. The listener is kept in a field and is not saved,
     * so after recreation it is null and either button only closes the dialog.
     */
    public static ConfirmDialogFragment newInstance(int heading, int content, int negativeResId, int positiveResId, ConfirmListener confirmListener) {
        final ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        // The parameters come in the order negative, then positive, but each is stored under its
        // own key, so swapping them at a call site swaps the two labels.
        final Bundle args = new Bundle();
        args.putInt("heading", heading);
        args.putInt("content", content);
        args.putInt("positive", positiveResId);
        args.putInt("negative", negativeResId);
        dialog.setArguments(args);
        dialog.setListener(confirmListener);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog mDialog = super.onCreateDialog(savedInstanceState);
        // Drops the platform title bar, so the layout's heading view is the only title shown.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return mDialog;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the root of pause_confirmation are not
        // applied by a container.
        return inflater.inflate(R.layout.pause_confirmation, null);
    }

    @Override
    public void onClick(View v) {
        // With no listener the dialog only closes.
        if (listener == null) {
            dismiss();
            return;
        }

        // A click from any other view id matches neither case and leaves the dialog open.
        switch (v.getId()) {
            case R.id.confirm_pause:
                dismiss();
                // dismiss() runs before the callback, so a listener that opens another dialog does
                // so after this one has started closing.
                listener.onConfirm();
                break;
            case R.id.cancel_pause:
                dismiss();
                listener.onCancel();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button mPositiveBtn = view.findViewById(R.id.confirm_pause);
        mPositiveBtn.setOnClickListener(this);

        TextView mNegativeBtn = view.findViewById(R.id.cancel_pause);
        mNegativeBtn.setOnClickListener(this);

        final Bundle bundle = getArguments();

        // Assumes the arguments came from newInstance; setText(int) looks the value up as a string
        // resource, so it must be a valid id.
        int strRes = bundle.getInt("heading");
        ((TextView) view.findViewById(R.id.heading)).setText(strRes);

        TextView subHeading = view.findViewById(R.id.subheading);
        String description = null;
        // newInstance always sets "content", so the "content_string" fallback applies only to
        // argument bundles built some other way.
        if (bundle.containsKey("content")) {
            description = getString(bundle.getInt("content"));
        } else {
            description = bundle.getString("content_string");
        }
        // A null or empty description hides the subheading with GONE, so it takes up no space.
        if (TextUtils.isEmpty(description)) {
            subHeading.setVisibility(View.GONE);
        } else {
            subHeading.setText(description);
        }

        mPositiveBtn.setText(bundle.getInt("positive"));
        mNegativeBtn.setText(bundle.getInt("negative"));
    }

    /**
     * Receives the result of a tap; each handled click calls exactly one of these methods, after
     * the dialog is dismissed.
     */
    public interface ConfirmListener {

        void onConfirm();

        void onCancel();
    }
}
