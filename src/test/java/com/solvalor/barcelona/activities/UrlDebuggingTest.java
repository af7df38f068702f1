package com.solvalor.barcelona.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solvalor.barcelona.ApiServerRule;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.activities.dynamic.URLPresentationSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UrlDebuggingTest {

    private static final String URL = "https://newspaper.example/tag/hockey";

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private static Dialog launchWithClipboardUrl() {
        Context context = RuntimeEnvironment.getApplication();
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("url", URL));
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void withTweaksOnTheClipboardUrlIsOfferedAndOpensInTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.barcelona_tweaks_enabled), true)
                .putBoolean(context.getString(R.string.barcelona_tweak_url_debugging), true).commit();
        AlertDialog dialog = (AlertDialog) launchWithClipboardUrl();
        assertEquals("Do you want to open the clipboard url?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!intent.getComponent().getClassName().equals(DynamicPresentationActivity.class.getName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(URL, ((URLPresentationSource) intent.getSerializableExtra(DynamicPresentationActivity.class.getName() + ".presentationSource")).getStringUrl());
    }

    @Test
    public void withTweaksOffNothingIsOffered() {
        assertNull(launchWithClipboardUrl());
    }
}
