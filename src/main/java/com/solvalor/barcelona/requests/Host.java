/*
 * Pairs a base URI with an API key for API requests. PRODUCTION is built when the class loads,
 * from the plist production key. hostsByPreferenceKey maps a string-resource preference value to
 * its host.
 */
package com.solvalor.barcelona.requests;

import com.google.common.collect.ImmutableMap;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.propertyManager.StringRef;

import java.net.URI;
import java.util.Map;

public class Host
{
	private final URI baseURI;
	private final String apiKey;

	/**
	 * This must stay above the static block, because static initializers run in textual order.
	 * Otherwise the builder would receive a null PRODUCTION and ImmutableMap would reject it.
	 */
	public static final Host PRODUCTION = new Host("https://api.newsapp.example/", StringRef.API_PRODUCTION_KEY.get());
	public static final Map<String, Host> hostsByPreferenceKey;

	/**
	 * This needs the application instance to exist before Host is first loaded.
	 */
	private static String getStringResource(final int identifier)
	{
		return BarcelonaApplication.getApplication().getResources().getString(identifier);
	}

	static
	{
		ImmutableMap.Builder<String, Host> builder = ImmutableMap.builder();
		builder.put(getStringResource(R.string.barcelona_tweak_server_environment_production_value), PRODUCTION);

		hostsByPreferenceKey = builder.build();
	}

	public Host(final URI uri, final String apiKey)
	{
		baseURI = uri;
		this.apiKey = apiKey;
	}

	public Host(final String uri, final String apiKey)
	{
		// URI.create throws IllegalArgumentException for a malformed URI string.
		this(URI.create(uri), apiKey);
	}

	public URI getBaseURI()
	{
		Log.d("Using URI: " + this.baseURI);
		return this.baseURI;
	}

	public String getAPIKey()
	{
		// Only the fact of use is logged, never the key itself.
		Log.d("Using API key");
		return this.apiKey;
	}
}
