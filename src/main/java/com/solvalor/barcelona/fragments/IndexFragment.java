/*
 * Shows the stories of an IndexSource taken from the arguments. Once the activity exists, it
 * builds the source's feed with ads, waits for the adapter future, puts the adapter in a
 * RecyclerView and reloads it. The adapter's reload events drive the status view and trigger one
 * page-view log per resume once stories exist. Tapping a story opens the story page, and tapping
 * its media opens a media viewer; both read from the index's database collection and carry a
 * navigation context built from the source's section path. onDestroyView drops the feed and view
 * references, so late callbacks find null and return.
 */
package com.solvalor.barcelona.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.welvotec.library.feeds.RecyclerViewFeedAdapter;
import com.welvotec.library.feeds.RecyclerViewFeedViewAdapter;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.StatusView;
import com.solvalor.barcelona.activities.PagingMediaActivity;
import com.solvalor.barcelona.activities.ScrollingMediaActivity;
import com.solvalor.barcelona.activities.StoryContentSource;
import com.solvalor.barcelona.activities.StoryDetailActivity;
import com.solvalor.barcelona.ads.AdDebugging;
import com.solvalor.barcelona.ads.AdPathParams;
import com.solvalor.barcelona.ads.DFPAd;
import com.solvalor.barcelona.analytics.AnalyticsManager;
import com.solvalor.barcelona.analytics.EventContentType;
import com.solvalor.barcelona.analytics.IndexNavigationContext;
import com.solvalor.barcelona.analytics.NavigationContext;
import com.solvalor.barcelona.feed.FeedWithAdapter;
import com.solvalor.barcelona.feed.ListFeed;
import com.solvalor.barcelona.feed.SearchFeed;
import com.solvalor.barcelona.feed.SearchType;
import com.solvalor.barcelona.feed.transformers.DFPAdTransformerConfig;
import com.solvalor.barcelona.layout.ManagedViewHolder;
import com.solvalor.barcelona.layout.cells.ItemViewType;
import com.solvalor.barcelona.layout.cells.story.StoryCell;
import com.solvalor.barcelona.mediaDetail.ContentMediaSource;
import com.solvalor.barcelona.persistence.model.Content;
import com.solvalor.barcelona.persistence.model.Gallery;
import com.solvalor.barcelona.propertyManager.BoolRef;
import com.solvalor.barcelona.propertyManager.ColorRef;
import com.solvalor.barcelona.propertyManager.FontRef;
import com.solvalor.barcelona.propertyManager.FontSizeRef;

import java.io.Serializable;
import java.util.List;

/**
 * A story index: the stories of a list, a tag or a category, with ads between them, in a list
 * that pages as it is scrolled. A tap on a story opens it.
 */
public class IndexFragment extends BarcelonaFragment implements RecyclerViewFeedAdapter.RecyclerViewFeedAdapterChangeListener<Object> {

    /**
     * Returned by getBarcelonaFragmentTag.
     */
    public static final String TAG = "NewsFeedFragment";

    private static final String CATEGORY_DEPTH_KEY = IndexFragment.class.getName() + ".categoryDepth";
    private static final String INDEX_SOURCE_KEY = IndexFragment.class.getName() + ".indexSource";

    // About a screenful of cells: the next page is asked for that many cells before the end.
    private static final int NUMBER_OF_VISIBLE_ITEMS = 5;
    // After the first three stories, then after every sixth.
    private static final DFPAdTransformerConfig AD_TRANSFORMER_CONFIG = new DFPAdTransformerConfig(3, 6, AdSize.MEDIUM_RECTANGLE, AdSize.BANNER);

    /**
     * Where an index's stories come from.
     */
    public interface IndexSource extends Serializable {
        /**
         * Called once per created view, so each view gets its own feed and adapter.
         */
        FeedWithAdapter newFeedWithAdapter(int numberOfVisibleItems, DFPAd.DFPAdDebugListener debugListener, DFPAdTransformerConfig transformerConfig);

        String getTitle();

        /**
         * The index's place among the sections, for analytics.
         */
        List<String> getSectionPathComponents();
    }

    /**
     * An index of the stories in a list, named by its title and optionally nested under a parent
     * section.
     */
    public static class ListIdIndexSource implements IndexSource {
        /**
         * The source goes into the arguments bundle as a Serializable, so the classes that go
         * there declare a serialVersionUID.
         */
        public static final long serialVersionUID = 1L;

        private final String listId;
        private final AdPathParams adPathParams;
        private final String title;
        private final Optional<String> parentTitle;

        public ListIdIndexSource(String listId, AdPathParams adPathParams, String title, Optional<String> parentTitle) {
            this.listId = listId;
            this.adPathParams = adPathParams;
            this.title = title;
            this.parentTitle = parentTitle;
        }

        @Override
        public FeedWithAdapter newFeedWithAdapter(int numberOfVisibleItems, DFPAd.DFPAdDebugListener debugListener, DFPAdTransformerConfig transformerConfig) {
            return ListFeed.newListFeedAdapter(listId, numberOfVisibleItems, adPathParams, debugListener, transformerConfig);
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public List<String> getSectionPathComponents() {
            // The path is the parent followed by the title, for example a parent "Sports" and
            // title "Football" give both in that order. Without a parent, the path is just the
            // title.
            return parentTitle.isPresent() ? ImmutableList.of(parentTitle.get(), title) : ImmutableList.of(title);
        }
    }

    /**
     * The stories found by a search for a term, a tag or a category.
     */
    private abstract static class SearchIndexSource implements IndexSource {
        private final String term;
        private final SearchType searchType;
        private final AdPathParams adPathParams;

        SearchIndexSource(String term, SearchType searchType, AdPathParams adPathParams) {
            this.term = term;
            this.searchType = searchType;
            this.adPathParams = adPathParams;
        }

        @Override
        public FeedWithAdapter newFeedWithAdapter(int numberOfVisibleItems, DFPAd.DFPAdDebugListener debugListener, DFPAdTransformerConfig transformerConfig) {
            // The search type tells the feed whether the term is matched as a category or tag, by
            // name or by slug.
            return SearchFeed.newSearchFeedAdapter(term, numberOfVisibleItems, adPathParams, debugListener, searchType, transformerConfig);
        }

        @Override
        public String getTitle() {
            // The toolbar title and the section path are the term itself.
            return term;
        }

        @Override
        public List<String> getSectionPathComponents() {
            return ImmutableList.of(term);
        }
    }

    /**
     * Differs from CategoryIndexSource only in its class; all behaviour comes from
     * SearchIndexSource.
     */
    public static class TagIndexSource extends SearchIndexSource {
        public static final long serialVersionUID = 1L;

        public TagIndexSource(String tag, SearchType searchType, AdPathParams adPathParams) {
            super(tag, searchType, adPathParams);
        }
    }

    public static class CategoryIndexSource extends SearchIndexSource {
        public static final long serialVersionUID = 1L;

        public CategoryIndexSource(String category, SearchType searchType, AdPathParams adPathParams) {
            super(category, searchType, adPathParams);
        }
    }

    public static IndexFragment newInstance(int categoryDepth, IndexSource indexSource, Optional<NavigationContext> parentNavigationContext) {
        final Bundle arguments = new Bundle();
        arguments.putInt(CATEGORY_DEPTH_KEY, categoryDepth);
        arguments.putSerializable(INDEX_SOURCE_KEY, indexSource);
        // An absent parent context is stored as null.
        arguments.putSerializable(NavigationContext.INTENT_KEY_PARENT, parentNavigationContext.orNull());
        final IndexFragment fragment = new IndexFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private int categoryDepth;
    private IndexSource indexSource;

    private RecyclerView recyclerView;
    private StatusView statusView;
    private FeedWithAdapter feedWithAdapter;
    private RecyclerViewFeedAdapter<Object> feedAdapter;
    /**
     * True from the start of a reload until it finishes or fails; updateStatusView reads it to
     * decide whether to show the spinner.
     */
    private boolean reloading = false;
    /**
     * Set on resume and cleared on pause or once the page view is logged.
     */
    private boolean needToLogPageView = false;

    // A tap on a cell's media opens the story's media, as the story page does for its featured
    // media: the paging viewer for a single item, else the scrolling list at the tapped item.
    private final Object mediaClickListener = new Object() {
        @Subscribe
        public void mediaClicked(StoryCell.MediaContentElementClickedOnContentEvent event) {
            final Activity activity = getActivity();
            // Guards against taps after detach or after the view was destroyed.
            if (activity == null || feedWithAdapter == null) {
                return;
            }
            final Content content = event.getContent();
            final ContentMediaSource contentMediaSource = new ContentMediaSource(content.getKey(), feedWithAdapter.getIndexFeed().getDatabaseCollection());
            // The index is -1 when the tapped element is not among the story's media.
            final int index = content.getAllMedia().indexOf(event.getMediaContentElement());
            final Optional<NavigationContext> navigationContext = Optional.of(createNavigationContext());
            final Intent intent;
            // Examples: -1 opens the scrolling list from its start; a story with a single media
            // item opens the paging viewer at 0; the second of three items opens the scrolling
            // list at 1.
            if (index == -1) {
                intent = ScrollingMediaActivity.createIntent(activity, contentMediaSource, navigationContext);
            } else if (content.getAllMedia().size() == 1) {
                intent = PagingMediaActivity.Companion.createIntent(activity, 0, contentMediaSource, navigationContext);
            } else {
                intent = ScrollingMediaActivity.createIntent(activity, contentMediaSource, index, navigationContext);
            }
            startActivity(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // categoryDepth is passed on to every story cell and to the opened story page.
        categoryDepth = getArguments().getInt(CATEGORY_DEPTH_KEY);
        indexSource = (IndexSource) getArguments().getSerializable(INDEX_SOURCE_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_index, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView = (RecyclerView) getView().findViewById(R.id.storyListView);
        statusView = (StatusView) getView().findViewById(R.id.fragment_index_status_view);

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BarcelonaApplication.getApplication());
        // The dark-mode preference gives a black background; otherwise the themed app background
        // is used. The list and the status view get the same colour.
        final int backgroundColor = sharedPreferences.getBoolean("DARK_MODE", false) ? Color.BLACK : ColorRef.APP_BACKGROUND.get();
        recyclerView.setBackgroundColor(backgroundColor);
        statusView.setBackgroundColor(backgroundColor);
        statusView.setReloadListener(new StatusView.ReloadListener() {
            @Override
            public void requestReload() {
                // Before the adapter exists there is nothing to reload, so a retry tapped that
                // early does nothing.
                if (feedAdapter != null) {
                    feedAdapter.reloadFeed();
                }
            }
        });
        // The spinner shows from the start, until the first reload reports back.
        statusView.setStatus(StatusView.Status.LOADING);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        feedWithAdapter = indexSource.newFeedWithAdapter(NUMBER_OF_VISIBLE_ITEMS, AdDebugging.buildAdDebugListener(getActivity()), AD_TRANSFORMER_CONFIG);
        // The callback runs on the main thread executor, so it can touch the views directly.
        Futures.addCallback(feedWithAdapter.createAdapter(new StoryViewAdapter()), new FutureCallback<RecyclerViewFeedAdapter<Object>>() {
            @Override
            public void onSuccess(RecyclerViewFeedAdapter<Object> adapter) {
                // A null list means the view was destroyed before the adapter arrived, so the
                // adapter is dropped unused.
                if (recyclerView == null) {
                    return;
                }
                feedAdapter = adapter;
                // The listener is added before reloadFeed so the fragment sees the start of the
                // first reload.
                feedAdapter.addChangeListener(IndexFragment.this);
                recyclerView.setAdapter(feedAdapter);
                feedAdapter.reloadFeed();
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.exception(throwable, "Unable to set up the index %s", indexSource.getTitle());
                if (statusView != null) {
                    statusView.setStatus(StatusView.Status.ERROR);
                }
            }
        }, BarcelonaApplication.getApplication().getMainThreadExecutor());
    }

    @Override
    public void onResume() {
        super.onResume();
        needToLogPageView = true;
        // When there are no stories yet, feedAdapterDidFinishReload logs the page view later.
        logPageViewIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A reload that finishes while the fragment is paused does not log a page view.
        needToLogPageView = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is removed and the feed cleaned up before the references are nulled. The
        // guards in the adapter callback, the media listener and updateStatusView rely on these
        // nulls.
        if (feedAdapter != null) {
            feedAdapter.removeChangeListener(this);
        }
        if (feedWithAdapter != null) {
            feedWithAdapter.cleanup();
        }
        feedAdapter = null;
        feedWithAdapter = null;
        recyclerView = null;
        statusView = null;
    }

    private NavigationContext createNavigationContext() {
        return new IndexNavigationContext(indexSource.getSectionPathComponents());
    }

    /**
     * Logs once per resume, as soon as the index has stories to show.
     */
    private void logPageViewIfNeeded() {
        // Logging waits for a non-empty index, then clears the flag so the same resume logs only
        // once.
        if (needToLogPageView && feedWithAdapter != null && !feedWithAdapter.getIndexFeed().getContent().isEmpty()) {
            AnalyticsManager.getInstance().logPageView(createNavigationContext(), EventContentType.Index);
            needToLogPageView = false;
        }
    }

    /**
     * The spinner shows until the first stories are there; an error with a retry when loading
     * failed with no stories to show.
     */
    private void updateStatusView(boolean failed) {
        if (statusView == null || feedWithAdapter == null) {
            return;
        }
        // Once stories exist the status view hides, even after a failed reload. An empty index
        // that failed shows the error. An empty index still reloading shows the spinner. An empty
        // index that finished without failing leaves the status view as it was.
        if (!feedWithAdapter.getIndexFeed().getContent().isEmpty()) {
            statusView.setStatus(StatusView.Status.HIDDEN);
        } else if (failed) {
            statusView.setStatus(StatusView.Status.ERROR);
        } else if (reloading) {
            statusView.setStatus(StatusView.Status.LOADING);
        }
    }

    // BarcelonaFragment ///////////////////////////////////////////////////////////////////////

    @Override
    public String getBarcelonaFragmentTag() {
        return TAG;
    }

    @Override
    public boolean shouldShowMasthead() {
        // An index screen shows no masthead; its toolbar shows the source's title instead.
        return false;
    }

    @Override
    public Optional<String> getToolbarTitle() {
        return Optional.of(indexSource.getTitle());
    }

    @Override
    public boolean toolbarTitleAllUppercase() {
        // These toolbar title styles come from the app's themed property refs.
        return BoolRef.INDEX_NAVBAR_TITLE_ALL_UPPERCASE.get();
    }

    @Override
    public Optional<Typeface> getTypefaceForTitle() {
        return Optional.of(FontRef.SECTION_NAVBAR_TITLE.get());
    }

    @Override
    public Optional<Float> getFontSizeForTitle() {
        return Optional.of(FontSizeRef.SECTION_NAVBAR_TITLE.get());
    }

    // RecyclerViewFeedAdapterChangeListener ////////////////////////////////////////////////////

    @Override
    public void feedAdapterDidStartReload(RecyclerViewFeedAdapter<Object> adapter) {
        reloading = true;
        updateStatusView(false);
    }

    @Override
    public void feedAdapterDidFinishReload(RecyclerViewFeedAdapter<Object> adapter) {
        // Clearing the flag before updateStatusView means an empty result no longer switches to
        // the spinner.
        reloading = false;
        updateStatusView(false);
        logPageViewIfNeeded();
    }

    @Override
    public void feedAdapterDidFailReload(RecyclerViewFeedAdapter<Object> adapter) {
        reloading = false;
        // Passing true lets an empty index show the error and its retry.
        updateStatusView(true);
    }

    /**
     * Load-more events leave the status view alone; the list keeps showing the stories it has.
     */
    @Override
    public void feedAdapterDidStartLoadMore(RecyclerViewFeedAdapter<Object> adapter) {
    }

    @Override
    public void feedAdapterDidFinishLoadMore(RecyclerViewFeedAdapter<Object> adapter) {
    }

    @Override
    public void feedAdapterDidFailLoadMore(RecyclerViewFeedAdapter<Object> adapter) {
    }

    @Override
    public void feedAdapterViewForContentWasTapped(RecyclerViewFeedAdapter<Object> adapter, Object content) {
        final Activity activity = getActivity();
        // Ad cells and any other non-story content are ignored.
        if (activity == null || !(content instanceof Content)) {
            return;
        }
        // The story is opened by its key within the same database collection the index reads from.
        final StoryContentSource storyContentSource = new StoryContentSource.DatabaseStoryContentSource(((Content) content).getKey(), feedWithAdapter.getIndexFeed().getDatabaseCollection());
        startActivity(StoryDetailActivity.createIntent(activity, storyContentSource, categoryDepth, Optional.of(createNavigationContext())));
    }

    /**
     * The story cells: the index's first story large, the others small.
     */
    private class StoryViewAdapter extends RecyclerViewFeedViewAdapter<Object> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return StoryCell.createViewHolderForItemViewType(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final Object content) {
            // The casts rely on holders made by onCreateViewHolder above and on acceptsContent
            // letting only Content through.
            final StoryCell storyCell = (StoryCell) ((ManagedViewHolder) holder).getViewManager();
            final Content story = (Content) content;
            // The cast picks the Gallery overload of configure for galleries.
            if (story instanceof Gallery) {
                storyCell.configure((Gallery) story, holder.getItemViewType(), categoryDepth);
            } else {
                storyCell.configure(story, holder.getItemViewType(), categoryDepth);
            }
            if (story.getAllMedia().isEmpty()) {
                storyCell.configureForNoFeaturedMedia();
            } else {
                // A recycled cell may have hidden its image, and shown the no-media label, for a
                // story without media.
                storyCell.getRootView().findViewById(R.id.cell_image_layout).setVisibility(View.VISIBLE);
                storyCell.getRootView().findViewById(R.id.cell_no_featured_media_category_label).setVisibility(View.GONE);
            }
            // Media taps reach the @Subscribe method of mediaClickListener.
            storyCell.setOnMediaClickedListener(mediaClickListener);
            // The click listener is set again on every bind so a recycled cell reports the content
            // it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyListenersViewWasTappedForContent(content);
                }
            });
        }

        @Override
        public int getItemViewType(Object content) {
            // The comparison is by identity: only the very object that is first in the index
            // feed's content gets the large cell, not an equal copy.
            final List<Content> stories = feedWithAdapter.getIndexFeed().getContent();
            return (!stories.isEmpty() && stories.get(0) == content ? ItemViewType.STORY_CELL_LARGE : ItemViewType.STORY_CELL_SMALL).ordinal();
        }

        @Override
        public boolean acceptsContent(Object content) {
            return content instanceof Content;
        }

        @Override
        public boolean canBindViewType(int viewType) {
            // It must accept both types that getItemViewType can return.
            return viewType == ItemViewType.STORY_CELL_LARGE.ordinal() || viewType == ItemViewType.STORY_CELL_SMALL.ordinal();
        }
    }
}
