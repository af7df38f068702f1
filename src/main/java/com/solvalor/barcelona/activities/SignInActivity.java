/*
 * onCreate reads the signed-in email once and fixes the screen's mode from it: a sign-in form or a
 * sign-out button. The click listener keeps that captured value, so the button acts on the mode
 * chosen at creation for as long as the screen is open. signIn checks the typed email and hands it
 * to Jump, whose failure callback writes into the message view. The toolbar comes from the
 * settings web view's shared setup, with an optional skip button added on top.
 */
package com.solvalor.barcelona.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.janrain.android.Jump;
import com.solvalor.barcelona.BarcelonaToolbarContainer;
import com.solvalor.barcelona.R;

/**
 * The reader's account with the paper's sign-in service (Janrain): a signed-out reader signs in
 * with an email address (a failed sign-in is shown and the screen stays open), a signed-in reader
 * can sign out, which closes the screen.
 */
public class SignInActivity extends BarcelonaActivity {

    private static final String EXTRA_SHOW_SKIP_BUTTON = SignInActivity.class.getName() + ".showSkipButton";

    private TextView messageTextView;
    private EditText emailEditText;

    /**
     * @param showSkipButton whether the toolbar offers to skip signing in (a screen that asks for
     *                       an account on the way elsewhere); from the settings tab it does not.
     */
    public static Intent createIntent(Context context, boolean showSkipButton) {
        return new Intent(context, SignInActivity.class).putExtra(EXTRA_SHOW_SKIP_BUTTON, showSkipButton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        messageTextView = findViewById(R.id.activity_sign_in_message_text_view);
        emailEditText = findViewById(R.id.activity_sign_in_email_edit_text);
        Button button = findViewById(R.id.activity_sign_in_button);

        // Read once here; null means no one is signed in.
        final String signedInEmail = Jump.getSignedInUserEmail();
        if (signedInEmail == null) {
            messageTextView.setText(R.string.sign_in_message);
            button.setText(R.string.sign_in_button);
        } else {
            // The signed-in email is formatted into the settings' signed-in text.
            messageTextView.setText(String.format(getResources().getString(R.string.settings_signed_in_as), signedInEmail));
            // The email field is needed only for signing in, so it is removed from the layout.
            emailEditText.setVisibility(View.GONE);
            button.setText(R.string.sign_out_button);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signedInEmail == null) {
                    signIn();
                } else {
                    // Clearing the email to null is the sign-out; the screen then closes rather
                    // than switching to the sign-in form.
                    Jump.setSignedInUserEmail(null);
                    finish();
                }
            }
        });

        // A missing extra reads as false, so no skip button is shown.
        configureToolbar(getIntent().getBooleanExtra(EXTRA_SHOW_SKIP_BUTTON, false));
    }

    private void signIn() {
        // Spaces around the address are dropped, so an input such as "  " counts as empty.
        String email = emailEditText.getText().toString().trim();
        if (email.isEmpty()) {
            // setError marks the field and no request goes out; the reader stays on the screen to
            // correct it.
            emailEditText.setError(getResources().getString(R.string.sign_in_email_required));
            return;
        }
        // Only the failure callback is overridden here, and it replaces the message text with the
        // failure text.
        Jump.signIn(email, new Jump.SignInResultHandler() {
            @Override
            public void onFailure() {
                messageTextView.setText(R.string.sign_in_failed);
            }
        });
    }

    private void configureToolbar(boolean showSkipButton) {
        // Reuses the shared toolbar setup with the sign-in header as its title; the returned
        // container holds the skip button.
        BarcelonaToolbarContainer container = SettingsWebViewActivity.configureToolbar(this, R.id.activity_sign_in_toolbar_wrapper, getResources().getString(R.string.sign_in_header));
        if (showSkipButton) {
            // Shown only when requested; a tap closes the screen without signing in.
            container.findViewById(R.id.barcelona_toolbar_container_skip_button).setVisibility(View.VISIBLE);
            container.setSkipButtonListener(new BarcelonaToolbarContainer.ButtonTapListener() {
                @Override
                public void buttonWasTapped() {
                    finish();
                }
            });
        }
    }
}
