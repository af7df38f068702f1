package com.solvalor.barcelona.sharing;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.solvalor.barcelona.analytics.AnalyticsManager;

/**
 * Told by a share chooser (see MediaSharingManager) which app the reader picked; the share is
 * reported to analytics under that app's package name.
 */
public class ShareChooserReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// The extra may be absent. Then nothing is logged.
		final ComponentName chosenComponent = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
		if (chosenComponent != null)
		{
			// Only the package name is logged, not the chosen activity.
			AnalyticsManager.getInstance().logShare(chosenComponent.getPackageName());
		}
	}
}
