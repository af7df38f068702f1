/*
 * Classifies a URL and builds the fragment it calls for. On the two newspaper hosts, paths under
 * markets, category and tag become native F2 or index screens. Any other path on those hosts, and
 * every other host, is treated as a raw URL: the loader fetches a story by its WCM ID or by the
 * full URL and shows it natively, and any failure makes it fall back to a web page. A URL that
 * won't parse, or a newspaper path with too few segments, gives a web fragment with no source.
 * getURLType stores the symbol, exchange or slug it parses in the loader's fields, and the switch
 * branches read those fields afterwards, so the fields hold values only once it has run.
 */
package com.solvalor.barcelona.activities.dynamic;

import android.content.Context;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.activities.StoryContentSource;
import com.solvalor.barcelona.ads.AdPathParams;
import com.solvalor.barcelona.analytics.NavigationContext;
import com.solvalor.barcelona.feed.SearchType;
import com.solvalor.barcelona.fragments.BarcelonaFragment;
import com.solvalor.barcelona.fragments.IndexFragment;
import com.solvalor.barcelona.fragments.NavigableWebFragment;
import com.solvalor.barcelona.fragments.StoryDetailFragment;
import com.solvalor.barcelona.fragments.f2.F2AppConfig;
import com.solvalor.barcelona.fragments.f2.F2WebFragment;
import com.solvalor.barcelona.fragments.f2.PagesF2AppCollectionSource;
import com.solvalor.barcelona.fragments.f2.SectionF2AppCollectionSource;
import com.solvalor.barcelona.persistence.model.Story;
import com.solvalor.barcelona.requests.APIManager;
import com.solvalor.barcelona.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * The purpose of this class is to take a url and parse it for relevant information. Based on what is found in the
 * url, presentation is delegated to the appropriate object.
 */
public class URLPresentationSource implements PresentationSource
{
    /**
     * Kept as a string; each classification parses it again.
     */
    private final String stringUrl;
    private final Optional<NavigationContext> parentNavigationContext;

    // Macro URL Paths
    private static final String MARKET_OVERVIEW_PATH    = "markets";
    private static final String ETF_PROFILE_PATH        = "etf-profile";
    private static final String STOCK_PROFILE_PATH      = "stock-profile";
    private static final String MUTUAL_FUND_PATH        = "mutual-fund";
    private static final String CATEGORY_PATH           = "category";
    private static final String TAG_PATH                = "tag";

    // Macro URL Slugs
    private static final String STOCK_OVERVIEW_SLUG     = "stock-profile-overview";
    private static final String STOCK_FINANCIALS_SLUG   = "stock-profile-financials";
    private static final String ETF_SLUG                = "etf-profile";
    private static final String MUTUAL_FUND_SLUG        = "mutual-fund-profile";

    // URL Parameters
    private static final String SYMBOL_PARAM            = "symbol";
    /**
     * SYMBOL_PARAM and EXCHANGE_PARAM are both the path segments that mark the values in a profile
     * URL and the keys of the F2 app parameter map.
     */
    private static final String EXCHANGE_PARAM          = "exchange";

    // Titles
    private static final String MARKET_OVERVIEW_TITLE   = "Markets Overview";

    // Url Pieces
    private static final String QA_F2_APP_BASE_URL              = "qa.newspaper.example";
    private static final String F2_APP_BASE_URL                 = "newspaper.example";
    public static final String  POSTMEDIA_PRODUCTION_BASE_URL   = "api.content-feed.example";

    /**
     * INVALID covers both a URL that won't parse and a newspaper path that runs out of segments.
     */
    enum URLType
    {
        ETF_PROFILE         ,
        STOCK_PROFILE       ,
        MUTUAL_FUND_PROFILE ,
        MARKETS_OVERVIEW    ,
        CATEGORY            ,
        TAG                 ,
        RAW_URL             ,
        INVALID
    }

    public URLPresentationSource(final String url,
                                 final Optional<NavigationContext> baseContext)
    {
        this.stringUrl = url;
        this.parentNavigationContext = baseContext;
    }

    public String getStringUrl() {
        return stringUrl;
    }

    public Optional<NavigationContext> getParentNavigationContext() {
        return parentNavigationContext;
    }

    @Override
    public PresentationManager newPresentationManager(final Context context)
    {
        return new URLPresentationManager();
    }

    private class URLPresentationManager
            extends AbstractBarcelonaFragmentPresentationManager
    {
        /**
         * Before a fragment exists there is no toolbar title, no masthead and no uppercasing.
         */
        private URLPresentationManager()
        {
            setToolbarTitleWhenNoFragment(Optional.<String>absent());
            setShouldShowMastheadWhenNoFragment(false);
            setFragmentLoader(new URLFragmentLoader());
            setShouldUppercaseToolbarTitleWhenNoFragment(false);
        }

        @Override
        public void cleanUp()
        {
            // NOOP
        }
    }

    /**
     * Its fields are filled as a side effect of getURLType, so each value comes from the most
     * recent classification.
     */
    private class URLFragmentLoader implements FragmentLoader
    {
        @Override
        public ListenableFuture<BarcelonaFragment> loadFragment()
        {
            // getURLType runs first here, filling the fields that the branches below read.
            switch (getURLType())
            {
                case ETF_PROFILE:
                {
                    // A profile with one page; the stock profile below has two, overview first and
                    // then financials.
                    return Futures.<BarcelonaFragment>immediateFuture(F2WebFragment.newFragment(new PagesF2AppCollectionSource(new ArrayList<>(ImmutableList.of(getAppConfig(ETF_SLUG)))), parentNavigationContext));
                }
                case STOCK_PROFILE:
                {
                    final ImmutableList<F2AppConfig> f2appConfigs = ImmutableList.of(getAppConfig(STOCK_OVERVIEW_SLUG), getAppConfig(STOCK_FINANCIALS_SLUG));
                    return Futures.<BarcelonaFragment>immediateFuture(F2WebFragment.newFragment(new PagesF2AppCollectionSource(f2appConfigs), parentNavigationContext));
                }
                case MUTUAL_FUND_PROFILE:
                {
                    return Futures.<BarcelonaFragment>immediateFuture(F2WebFragment.newFragment(new PagesF2AppCollectionSource(new ArrayList<>(ImmutableList.of(getAppConfig(MUTUAL_FUND_SLUG)))), parentNavigationContext));
                }
                case MARKETS_OVERVIEW:
                {
                    // Markets overview pages always use the fixed title and have no parent title.
                    return Futures.<BarcelonaFragment>immediateFuture(F2WebFragment.newFragment(new SectionF2AppCollectionSource(MARKET_OVERVIEW_TITLE, Optional.<String>absent()), parentNavigationContext));
                }
                case CATEGORY:
                {
                    // The category slug also names the ad path, which is typed as a top-level
                    // section.
                    final AdPathParams adPathParams = new AdPathParams(Optional.<String>absent(), Optional.of(cats_slugParam), AdPathParams.Type.TOP_LEVEL_SECTION);
                    return Futures.<BarcelonaFragment>immediateFuture(IndexFragment.newInstance(0, new IndexFragment.CategoryIndexSource(cats_slugParam, SearchType.CATEGORY_SLUG, adPathParams), parentNavigationContext));
                }
                case TAG:
                {
                    final AdPathParams adPathParams = new AdPathParams(Optional.<String>absent(), Optional.of(tags_slugParam), AdPathParams.Type.TOP_LEVEL_SECTION);
                    return Futures.<BarcelonaFragment>immediateFuture(IndexFragment.newInstance(0, new IndexFragment.TagIndexSource(tags_slugParam, SearchType.TAG_SLUG, adPathParams), parentNavigationContext));
                }
                case RAW_URL:
                {
                    // Won't be null here, because getURLType returns RAW_URL only after a
                    // successful parse.
                    final HttpUrl httpUrl = HttpUrl.parse(stringUrl);
                    final Optional<String> wcmIdMaybe = Util.getWCMIdForUrl(httpUrl);
                    // The collection name also decides how getFutureForNativeUrl builds the
                    // story's database key.
                    if (wcmIdMaybe.isPresent())
                    {
                        return getFutureForNativeUrl(APIManager.INSTANCE.fetchStory(wcmIdMaybe.get()), "single_stories");
                    }
                    else
                    {
                        return getFutureForNativeUrl(APIManager.INSTANCE.fetchURLStory(httpUrl.toString()), "deeplink_single_stories");
                    }
                }
                case INVALID:
                {
                    // An unparseable or malformed URL gives a web fragment with no source and no
                    // title.
                    return Futures.<BarcelonaFragment>immediateFuture(NavigableWebFragment.newFragment(Optional.<NavigableWebFragment.NavigableWebSource>absent(), parentNavigationContext, Optional.<String>absent()));
                }
                default:
                    // Calls getURLType again to build the message, which runs the classification a
                    // second time.
                    throw new IllegalArgumentException(String.format("URLFragmentLoader encountered a URLPresentationSource.URLType it didn't expect: %s", getURLType()));

            }
        }

        /**
         * Both parameters are taken from the loader's fields, so they carry whatever the last
         * profile URL stored, or null if none matched.
         */
        private F2AppConfig getAppConfig(final String identifier)
        {
            final Map<String, Object> params = new HashMap<>();
            params.put(SYMBOL_PARAM, symbolParam);
            params.put(EXCHANGE_PARAM, exchangeParam);

            return new F2AppConfig(identifier, params);
        }

        private URLType getURLType()
        {
            final HttpUrl httpUrl = HttpUrl.parse(stringUrl);
            if (httpUrl == null)
            {
                Log.d("URLPresentationSource expects a valid url, unable to parse: %s", stringUrl);
                return URLType.INVALID;
            }

            final List<String> urlPieces = httpUrl.pathSegments();

            if (httpUrl.host().equals(F2_APP_BASE_URL) || httpUrl.host().equals(QA_F2_APP_BASE_URL))
            {
                try
                {
                    // "/markets" alone has one segment and gives MARKETS_OVERVIEW.
                    if (urlPieces.get(0).equals(MARKET_OVERVIEW_PATH))
                    {
                        if (urlPieces.size() == 1)
                        {
                            return URLType.MARKETS_OVERVIEW;
                        }

                        final String typeSlug = urlPieces.get(1);
                        switch (typeSlug)
                        {
                            case ETF_PROFILE_PATH:
                            case MUTUAL_FUND_PATH:
                            case STOCK_PROFILE_PATH:
                                // Segments 2 and 4 must be the literal markers; if they differ,
                                // the fields stay unchanged but the profile type is still
                                // returned.
                                if (urlPieces.get(2).equals(SYMBOL_PARAM) &&
                                    urlPieces.get(4).equals(EXCHANGE_PARAM))
                                {
                                    symbolParam = urlPieces.get(3);
                                    exchangeParam = urlPieces.get(5);
                                }
                                break;
                            default:
                                // Any other second segment, such as "/markets/indices", also gives
                                // the overview.
                                return URLType.MARKETS_OVERVIEW;
                        }
                        // Reached only for the three profile slugs, so one of these cases always
                        // returns.
                        switch (typeSlug)
                        {
                            case STOCK_PROFILE_PATH:
                                return URLType.STOCK_PROFILE;
                            case ETF_PROFILE_PATH:
                                return URLType.ETF_PROFILE;
                            case MUTUAL_FUND_PATH:
                                return URLType.MUTUAL_FUND_PROFILE;
                        }
                    }
                    // "/category/sports" stores "sports" as the category slug.
                    if (urlPieces.get(0).equals(CATEGORY_PATH))
                    {
                        cats_slugParam = urlPieces.get(1);

                        return URLType.CATEGORY;
                    }
                    if (urlPieces.get(0).equals(TAG_PATH))
                    {
                        tags_slugParam = urlPieces.get(1);

                        return URLType.TAG;
                    }
                }
                catch (IndexOutOfBoundsException e)
                {
                    // A path cut short, such as "/markets/etf-profile" or "/tag", throws when a
                    // missing segment is read, and lands here as INVALID.
                    Log.exception(e, "URLPresentationSource failed to process a Market F2App link in an unexpected format");
                    return URLType.INVALID;
                }
                // A newspaper host whose first segment matches none of markets, category or tag.
                Log.d("URLPresentationSource unable to determine a newspaper host URLType for url: %s, so treating it as a RAW_URL type", httpUrl.toString());
            }
            return URLType.RAW_URL;
        }
        /**
         * Written only by getURLType and read by the switch branches and getAppConfig.
         */
        private String symbolParam;
        private String exchangeParam;
        private String cats_slugParam;
        private String tags_slugParam;

        public Optional<String> getTitleForURL()
        {
            final HttpUrl httpUrl = HttpUrl.parse(stringUrl);
            if (httpUrl == null)
            {
                Log.d("URLPresentationSource can't determine a navbar title for url: %s", stringUrl);
                return Optional.absent();
            }

            final String host = httpUrl.host();
            return host.startsWith("www.") ? Optional.of(host.substring(4)) : Optional.of(httpUrl.host());
        }

        /**
         * Builds a story detail fragment from the fetched story, or a web fragment for the
         * original URL if anything fails.
         */
        private ListenableFuture<BarcelonaFragment> getFutureForNativeUrl(
                final ListenableFuture<Story> storyFuture,
                final String databaseCollection)
        {
            return Futures.catching(Futures.transform(storyFuture, new Function<Story, BarcelonaFragment>()
            {
                @Override
                public BarcelonaFragment apply(final Story story)
                {
                    // Deeplink stories are stored under a prefixed key: story key "abc" becomes
                    // "deeplink-abc"; single stories keep their key unchanged.
                    final String databaseKey = databaseCollection.equals("deeplink_single_stories") ?
                            String.format("%s%s", "deeplink-", story.getKey()) : story.getKey();
                    return StoryDetailFragment.newFragment(
                            new StoryContentSource.DatabaseStoryContentSource(databaseKey, databaseCollection),
                            0,
                            parentNavigationContext);
                }
            }), Throwable.class, new Function<Throwable, BarcelonaFragment>()
            {
                @Override
                public BarcelonaFragment apply(Throwable e)
                {
                    // Catching Throwable covers both a failed fetch and an exception thrown while
                    // building the story fragment.
                    Log.exception(e, "Failed to load %s natively, so treating it as an external url", stringUrl);
                    return getFragmentForExternalUrl();
                }
            });
        }

        private BarcelonaFragment getFragmentForExternalUrl()
        {
            // Prefers the deeplink story URL that Util derives, when there is one, over the raw
            // URL string.
            final Optional<String> deeplinkUrl = Util.getDeeplinkStoryUrl(stringUrl);
            final String url = deeplinkUrl.isPresent() ? deeplinkUrl.get() : stringUrl;
            return NavigableWebFragment.newFragment(Optional.of((NavigableWebFragment.NavigableWebSource)
                            new NavigableWebFragment.UrlNavigableWebSource(url)),
                    parentNavigationContext, getTitleForURL());
        }
    }
}
