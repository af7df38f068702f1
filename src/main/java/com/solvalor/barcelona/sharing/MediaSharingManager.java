/*
 * Builds Android share intents for stories, galleries, images, videos, the app link and feedback
 * email. Each public method forwards to a private builder, which fills in a subject and text.
 * Every intent then goes through launchChooserIntent, which wraps it in a chooser and starts it
 * only if some activity resolves. The subject normally starts with the plist property name.
 */
package com.solvalor.barcelona.sharing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.google.common.base.Optional;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.persistence.model.Content;
import com.solvalor.barcelona.persistence.model.Gallery;
import com.solvalor.barcelona.persistence.model.Story;
import com.solvalor.barcelona.persistence.model.SunshineGirl;
import com.solvalor.barcelona.propertyManager.StringRef;
import com.solvalor.barcelona.util.Util;

import java.net.URI;
import java.util.Locale;

public class MediaSharingManager
{
	private static final String YOUTUBE_BASE_URL = "https://www.youtube.com/watch?v=";

	/**
	 * This is created on the first getInstance call and reused after that.
	 */
	private static MediaSharingManager instance;

	public static MediaSharingManager getInstance()
	{
		if (instance == null)
		{
			instance = new MediaSharingManager();
		}
		return instance;
	}

	public void shareStory(final Context context, final Story story)
	{
		shareContent(context, story);
	}

	public void shareSunshineGirl(final Context context, final SunshineGirl sunshineGirl)
	{
		shareContent(context, sunshineGirl);
	}

	public void shareIndexContent(final Context context, final Content content)
	{
		shareContent(context, content);
	}

	public void shareGallery(final Context context, final Gallery gallery)
	{
		shareContent(context, gallery);
	}

	public void shareImage(final Context context, final Optional<Bitmap> image, final Optional<? extends Content> content)
	{
		shareImageContent(context, image, content);
	}

	public void shareVideo(final Context context, final Optional<? extends Content> content, final Optional<URI> videoId)
	{
		shareVideoContent(context, content, videoId);
	}

	public void shareApp(final Context context)
	{
		shareGooglePlayStoreLink(context);
	}

	public void shareFeedback(final Context context)
	{
		shareAppFeedback(context);
	}

	/**
	 * The subject is the headline and the text is the origin URL. With no origin URL, the shared
	 * text is the empty string.
	 */
	public void shareContent(final Context context, final Content content)
	{
		String headline = content.getHeadline();
		String shareUri = "";
		Optional<URI> uri = content.getOriginURL();

		if (uri.isPresent())
		{
			shareUri = uri.get().toString();
		}

		performContentShare(context, headline, shareUri);
	}

	private void shareImageContent(final Context context, final Optional<Bitmap> image, final Optional<? extends Content> content)
	{
		// When content is absent, both the headline and the URI fall back to empty strings, so the
		// subject becomes just the property name followed by ": ".
		String headline = content.isPresent() ? content.get().getHeadline() : "";
		String shareUri = "";

		if (content.isPresent())
		{
			Optional<URI> uri = content.get().getOriginURL();
			if (uri.isPresent())
			{
				shareUri = uri.get().toString();
			}
		}

		performContentShare(context, headline, shareUri);
	}

	private void shareVideoContent(final Context context, final Optional<? extends Content> parentContent, final Optional<URI> videoId)
	{
		String headline = parentContent.isPresent() ? parentContent.get().getHeadline() : "";
		// An absent id yields only the base URL.
		String videoIdStr = videoId.isPresent() ? videoId.get().toString() : "";

		performVideoShare(context, headline, String.format((Locale) null, "%s%s", YOUTUBE_BASE_URL, videoIdStr));
	}

	private void performContentShare(final Context context, final String title, final String uri)
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// Example: with the property name "Daily" and the title "Storm", the subject is "Daily:
		// Storm".
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, String.format((Locale) null, "%s: %s", StringRef.PROPERTY_NAME.get(), title));
		shareIntent.putExtra(Intent.EXTRA_TEXT, uri);

		launchChooserIntent(context, shareIntent);
	}

	private void performVideoShare(final Context context, final String title, final String uri)
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, String.format((Locale) null, "%s: %s", StringRef.PROPERTY_NAME.get(), title));
		shareIntent.putExtra(Intent.EXTRA_TEXT, uri);

		launchChooserIntent(context, shareIntent);
	}

	private void shareGooglePlayStoreLink(final Context context)
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(context.getResources().getString(R.string.share_app), StringRef.PROPERTY_NAME.get()));
		// The link is built by putting the fixed package name into the Play Store prefix format
		// from resources.
		shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(context.getResources().getString(R.string.google_play_store_link_prefix), "com.example.newsapp"));

		launchChooserIntent(context, shareIntent);
	}

	private void shareAppFeedback(final Context context)
	{
		// ACTION_SENDTO with a bare mailto: URI limits handlers to email apps. The recipient,
		// subject and version line are carried as extras.
		Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO);
		feedbackIntent.setData(Uri.parse("mailto:"));
		feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ context.getResources().getString(R.string.app_feedback_mailto) });
		feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(context.getResources().getString(R.string.app_feedback_subject), StringRef.PROPERTY_NAME.get()));
		// The body carries the app version.
		feedbackIntent.putExtra(Intent.EXTRA_TEXT, String.format("App Version: %s", Util.getAppVersion()));

		launchChooserIntent(context, feedbackIntent);
	}

	/**
	 * Every share path ends here.
	 */
	private void launchChooserIntent(final Context context, final Intent intent)
	{
		Intent shareIntent;

		// The three-argument createChooser, which reports the chosen app through an IntentSender,
		// exists only from API 22 on. Older versions use the plain chooser.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
		{
			// Mutable, so the chooser can add the chosen app to the broadcast (required from API 31).
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, ShareChooserReceiver.class), PendingIntent.FLAG_MUTABLE);
			shareIntent = Intent.createChooser(intent, context.getResources().getString(R.string.sharingChooserHeader), pendingIntent.getIntentSender());
		}
		else
		{
			shareIntent = Intent.createChooser(intent, context.getResources().getString(R.string.sharingChooserHeader));
		}

		// NEW_TASK is needed because the context passed in may not be an Activity.
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Only launch the chooser if some activity can handle it, otherwise log a warning
		if (shareIntent.resolveActivity(context.getPackageManager()) != null)
		{
			context.startActivity(shareIntent);
		}
		else
		{
			Log.w("Unable to resolve an Activity capable of processing our content share intent");
		}
	}
}
