/*
 * Defines the string-valued keys read from the property plist, plus a few literal paper-type
 * values. aliasTest looks the key up in the root dictionary. If the stored string is itself a key
 * in that dictionary, it returns an Alias to that key; otherwise it returns the string as a Value.
 */
package com.solvalor.barcelona.propertyManager;

import com.dd.plist.NSObject;

import java.util.HashMap;
import java.util.Set;

public class StringRef extends AbstractKeyRef<String>
{
	public static final StringRef PAPER_TYPE = new StringRef("paperType");
	public static final StringRef PROPERTY_NAME = new StringRef("propertyName");
	public static final StringRef PROPERTY_SHORT_NAME = new StringRef("propertyShortName");
	public static final StringRef PAPER_WEBSITE = new StringRef("paperWebsite");
	public static final StringRef PAPER_WEBSITE_HOST = new StringRef("paperWebsiteHost");
	public static final StringRef API_CONFIG_PROPERTY_NAME = new StringRef("apiConfigPropertyName");
	public static final StringRef PROPERTY_ANALYTICS_NAME = new StringRef("propertyAnalyticsName");

	public static final StringRef API_DEVELOPMENT_KEY = new StringRef("apiDevelopmentKey");
	public static final StringRef API_PRODUCTION_KEY = new StringRef("apiProductionKey");

	public static final StringRef CTA_IMAGEVIEW_IMAGE = new StringRef("callToActionImageViewImage");
	public static final StringRef GALLERY_MORE_TEXT_STRING_FORMAT_KEY = new StringRef("galleryViewMoreTextStringFormatKey");

	/**
	 * These are plain String values rather than keys, so they are never looked up in the plist.
	 */
	public static final String PAPER_TYPE_POST = "Post";
	public static final String PAPER_TYPE_BROADSHEET = "Broadsheet";
	public static final String PAPER_TYPE_TABLOID = "Tabloid";


	/**
	 * The constructor is private, so new keys are created only by the constants above and by
	 * aliasTest.
	 */
	private StringRef(final String key)
	{
		super(key);
	}

	/**
	 * Example: if propertyShortName maps to "propertyName" and "propertyName" is also a key, the
	 * result is an Alias to that key. If it maps to "Metro", the result is Value("Metro"). A
	 * missing key throws a RuntimeException.
	 */
	@Override
	public MaybeAlias<String> aliasTest(final HashMap<String, NSObject> rootDict)
	{
		NSObject obj = rootDict.get(this.getKey());
		Set<String> keys = rootDict.keySet();
		if (obj != null)
		{
			if (keys.contains(obj.toString()))
			{
				return new Alias<>(new StringRef(obj.toString()));
			}

			return new Value<>(obj.toString());
		}

		throw new RuntimeException("Unable to find a value in the plist for the specified key");
	}

}
