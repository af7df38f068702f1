/*
 * Shows a debug alert describing one ad: its ad unit ID, its sizes and its custom targeting
 * parameters. buildAdDebugListener wraps an activity in a DFPAd debug listener whose callback
 * forwards to showAdDebugMessageAlert. That method reads the ad's getters, builds the message
 * text, picks a title from the debug type, and shows a dialog with an OK button that dismisses it.
 */
package com.solvalor.barcelona.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdSize;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AdDebugging {

    public enum AdDebugType {
        REQUEST,
        RESPONSE,
        FAILURE,
        MANUAL_IMPRESSION
    }

    /**
     * The returned listener keeps the given activity, so every callback shows its alert on that
     * same activity.
     */
    public static DFPAd.DFPAdDebugListener buildAdDebugListener(final Activity activity) {
        return new DFPAd.DFPAdDebugListener() {
            @Override
            public void showAdDebugInfo(DFPAd dfpAd, AdDebugType type) {
                AdDebugging.showAdDebugMessageAlert(activity, dfpAd, type);
            }
        };
    }

    public static void showAdDebugMessageAlert(final Activity activity, DFPAd dfpAd, AdDebugType type) {

        // With no activity there is nothing to attach a dialog to, so the alert is skipped
        // silently.
        if (activity == null) {
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        // The type only picks the title; the message body is built the same way for all four
        // types.
        switch (type) {
            case REQUEST:
                dialog.setTitle("Ad Request");
                break;
            case RESPONSE:
                dialog.setTitle("Ad Response");
                break;
            case FAILURE:
                dialog.setTitle("Ad Failure");
                break;
            case MANUAL_IMPRESSION:
                dialog.setTitle("Ad Impression Manually Recorded");
                break;
        }

        String message = "Ad Unit ID: " + dfpAd.getAdUnitId() + "\n\n";

        AdSize[] adSizes = dfpAd.getAdSizes();

        String adSizeString = "";
        for (AdSize size : adSizes) {
            // A null Locale means no localization is applied, so the digits stay plain ASCII, e.g.
            // "320x50|".
            adSizeString += String.format((Locale)null, "%dx%d|", size.getWidth(), size.getHeight());
        }

        // Drops the trailing separator, so sizes 320x50 and 300x250 give "320x50|300x250".
        message += "Size: " + adSizeString.substring(0, adSizeString.length()-1) + "\n\n";

        HashMap<String, Object> customTargetings = dfpAd.getCustomTargetings();

        String customTargetingString = "Parameters: ";
        // A List value adds one entry per String element under the same key, e.g. key "tag" with
        // ["a","b"] gives "tag=a, tag=b, ". Other value types are left out.
        for (String key : customTargetings.keySet()) {
            if (customTargetings.get(key) instanceof String) {
                customTargetingString += String.format("%s=%s, ", key, customTargetings.get(key));
            } else if (customTargetings.get(key) instanceof List) {
                List customTargetingList = (List)customTargetings.get(key);
                for (Object obj : customTargetingList) {
                    if (obj instanceof String) {
                        customTargetingString += String.format("%s=%s, ", key, obj);
                    }
                }
            }
        }
        // Cuts the final ", " left by the loop.
        message += customTargetingString.substring(0, customTargetingString.length()-2);

        dialog.setMessage(message);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

}
