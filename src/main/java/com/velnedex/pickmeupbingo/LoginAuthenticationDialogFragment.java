/*
 * Shows a fingerprint prompt dialog. The caller must call init before the view is created, because
 * onCreateView reads allowPasswordEntry and both click handlers use the signal and the callback.
 * Cancel cancels the signal and dismisses the dialog; the password button also calls
 * onRequestPasswordEntry before dismissing. The instance is retained across activity re-creation,
 * so the values from init survive it.
 */
package com.velnedex.pickmeupbingo;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velnedex.plugin.FingerprintLogin;

/**
 * A dialog which uses fingerprint APIs to authenticate the user.
 * The UI has an optional password button, which cancels the fingerprint authentication
 * and requests password entry instead.
 */
public class LoginAuthenticationDialogFragment extends DialogFragment {

    private Button cancelButton;
    private Button usePasswordButton;
    private View fingerprintContent;

    private CancellationSignal cancellationSignal;
    private FingerprintLogin fingerprintLogin;
    private boolean allowPasswordEntry;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Do not create a new Fragment when the Activity is re-created such as orientation changes.
        setRetainInstance(true);
        // Theme_Material_Light_Dialog needs API 21, which is why onCreate is annotated for
        // Lollipop.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title is set on the framework dialog, while the buttons and the fingerprint area
        // come from the inflated layout.
        getDialog().setTitle(R.string.verify_fingerprint);
        View v = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);
        cancelButton = v.findViewById(R.id.cancel_button);
        usePasswordButton = v.findViewById(R.id.second_dialog_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onClick(View view) {
                    // Cancelling the signal stops the fingerprint operation tied to it before the
                    // dialog goes away.
                    cancellationSignal.cancel();
                    dismiss();
                }
            });
        usePasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onClick(final View v) {
                    cancellationSignal.cancel();
                    // The callback runs after the cancel, so no fingerprint operation is still
                    // pending on this signal when password entry is requested.
                    fingerprintLogin.onRequestPasswordEntry();
                    dismiss();
                }
            });

        fingerprintContent = v.findViewById(R.id.fingerprint_container);

        cancelButton.setText(android.R.string.cancel);
        usePasswordButton.setText(R.string.fpl_use_password);

        fingerprintContent.setVisibility(View.VISIBLE);

        // The button is only ever hidden here, so a flag changed by a later init takes effect only
        // when the view is created again.
        if (!allowPasswordEntry) {
            usePasswordButton.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void init(CancellationSignal cancellationSignal, FingerprintLogin fingerprintLogin, boolean allowPasswordEntry) {
        this.cancellationSignal = cancellationSignal;
        this.fingerprintLogin = fingerprintLogin;
        this.allowPasswordEntry = allowPasswordEntry;
    }
}
