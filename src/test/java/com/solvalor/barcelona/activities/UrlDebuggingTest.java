/*
 * Tests that MainActivity offers to open a URL found on the clipboard only when the tweaks for it
 * are switched on. launchWithClipboardUrl puts URL on the clipboard, launches MainActivity, drains
 * the main looper and returns the latest dialog, or null when none was shown. The first test
 * switches the tweaks on through the tweaks screen before launching. It then accepts the dialog
 * and checks that the started DynamicPresentationActivity carries a URLPresentationSource with the
 * same URL. The second test launches without touching the tweaks and expects no dialog.
 */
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
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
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
        // Runs queued main-thread work so that any dialog the launch shows exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // ShadowDialog.getLatestDialog returns null when no dialog has been shown, which is what
        // the tweaks-off test asserts.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void withTweaksOnTheClipboardUrlIsOfferedAndOpensInTheApp() {
        // The tweaks menu item's click handler, bound by name from the menu resource, opens the tweaks screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The PopupMenu only supplies an empty Menu to inflate the activity's menu resource into.
        Menu menu = new PopupMenu(main, main.getWindow().getDecorView()).getMenu();
        main.getMenuInflater().inflate(R.menu.activity_main_menu, menu);
        menu.performIdentifierAction(R.id.tweaks_menu_item, 0);
        // getNextStartedActivity removes each intent as it returns it, so this loop discards
        // intents started during launch until it reaches the tweaks screen's.
        Intent tweaksIntent = shadowOf(main).getNextStartedActivity();
        while (!tweaksIntent.getComponent().getClassName().equals(TweaksActivity.class.getName())) {
            tweaksIntent = shadowOf(main).getNextStartedActivity();
        }
        TweaksActivity tweaks = Robolectric.buildActivity(TweaksActivity.class, tweaksIntent).setup().get();
        ViewGroup switchList = tweaks.findViewById(R.id.activity_tweaks_switch_list);
        for (int i = 0; i < switchList.getChildCount(); i++) {
            CompoundButton tweakSwitch = (CompoundButton) switchList.getChildAt(i);
            String label = tweakSwitch.getText().toString();
            // Only the master tweaks switch and the URL-debugging switch are clicked; a click
            // toggles a switch, so both must start off for them to end up on.
            if (label.equals(tweaks.getString(R.string.tweaks_enabled_label)) || label.equals(tweaks.getString(R.string.tweak_url_debugging_label))) {
                tweakSwitch.performClick();
            }
        }
        // The cast to the appcompat AlertDialog is needed for getButton below; a null here would
        // fail the test before the message check.
        AlertDialog dialog = (AlertDialog) launchWithClipboardUrl();
        assertEquals("Do you want to open the clipboard url?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the button's handler has started the next activity before the
        // started intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The activity built inside launchWithClipboardUrl is not kept, so the started intents are
        // read from the application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!intent.getComponent().getClassName().equals(DynamicPresentationActivity.class.getName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The source travels as a serializable extra keyed by the activity's class name plus
        // ".presentationSource".
        assertEquals(URL, ((URLPresentationSource) intent.getSerializableExtra(DynamicPresentationActivity.class.getName() + ".presentationSource")).getStringUrl());
    }

    @Test
    public void withTweaksOffNothingIsOffered() {
        assertNull(launchWithClipboardUrl());
    }
}
