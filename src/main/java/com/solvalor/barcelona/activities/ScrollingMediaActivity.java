/*
 * Shows a media collection as a vertical scrolling list of image and video cells, with ad cells
 * mixed in. onCreate reads the collection source from the intent and builds a GalleryFeed. It
 * wraps that feed in a TransformedFeed whose content also holds DFPAd objects, and binds the
 * result through a multi-adapter that joins gallery cells and ad cells. Feed callbacks switch
 * between the error view and the list, retry the page-view log and apply an optional jump index.
 * Adapter callbacks preload ads after each reload and open PagingMediaActivity when a media cell
 * is tapped. Two flags, needToLogPageView and needToReloadAds, carry state across pause and
 * resume.
 */
package com.solvalor.barcelona.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welvotec.library.feeds.Feed;
import com.welvotec.library.feeds.RecyclerViewFeedAdapter;
import com.welvotec.library.feeds.RecyclerViewFeedViewAdapter;
import com.welvotec.library.feeds.RecyclerViewMultiFeedViewAdapter;
import com.welvotec.library.feeds.TransformedFeed;
import com.solvalor.barcelona.BarcelonaToolbar;
import com.solvalor.barcelona.BarcelonaToolbarContainer;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.ads.AdDebugging;
import com.solvalor.barcelona.ads.DFPAd;
import com.solvalor.barcelona.ads.DFPOnChildAttachStateChangeListener;
import com.solvalor.barcelona.analytics.AbstractNavigationContext;
import com.solvalor.barcelona.analytics.AnalyticsManager;
import com.solvalor.barcelona.analytics.DelegatingNavigationContext;
import com.solvalor.barcelona.analytics.EventContentType;
import com.solvalor.barcelona.analytics.NavigationContext;
import com.solvalor.barcelona.feed.GalleryFeed;
import com.solvalor.barcelona.feed.adapters.DFPAdViewAdapter;
import com.solvalor.barcelona.feed.transformers.GalleryFeedTransformer;
import com.solvalor.barcelona.layout.ManagedViewHolder;
import com.solvalor.barcelona.layout.cells.ItemViewType;
import com.solvalor.barcelona.layout.cells.gallery.GalleryImageCell;
import com.solvalor.barcelona.layout.cells.gallery.GalleryVideoCell;
import com.solvalor.barcelona.mediaDetail.MediaCollectionSource;
import com.solvalor.barcelona.persistence.model.Content;
import com.solvalor.barcelona.persistence.model.Gallery;
import com.solvalor.barcelona.persistence.model.Story;
import com.solvalor.barcelona.sharing.MediaSharingManager;
import com.solvalor.barcelona.tweaks.TweakyContentGenerator;
import com.solvalor.barcelona.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScrollingMediaActivity extends BarcelonaActivity implements RecyclerViewFeedAdapter.RecyclerViewFeedAdapterChangeListener<Object>
{
	/**
	 * Intent extra keys are prefixed with the class name, so they cannot clash with other extras
	 * carried by the same intent.
	 */
	public static final String MEDIA_COLLECTION_SOURCE_INTENT_KEY = ScrollingMediaActivity.class.getName() + ".mediaCollectionSource";
	public static final String JUMP_TO_INDEX_INTENT_KEY = ScrollingMediaActivity.class.getName() + ".jumpToIndex";
	/**
	 * Used only in the saved instance state bundle, where it stores needToReloadAds across
	 * recreation.
	 */
	private static final String RELOAD_ADS_INSTANCE_STATE_KEY = ScrollingMediaActivity.class.getName() + ".shouldReloadAds";

	private RecyclerView recyclerView;

	private MediaCollectionSource mediaCollectionSource;
	/**
	 * Media-only feed; jumpToRequestedPosition indexes into it, so the jump index skips ads.
	 */
	private GalleryFeed underlyingFeed;
	/**
	 * Media plus ads; the list adapter, the ad loops and the tap handler all read this feed.
	 */
	private Feed<Object> galleryFeedWithAds;
	private RecyclerViewFeedViewAdapter<Object> galleryViewAdapter;
	/**
	 * Set to true by onPause and read by onResume; nothing here sets it back to false, so every
	 * resume after the first pause reloads the displaying ads.
	 */
	private boolean needToReloadAds;
	/**
	 * True from onResume until a page view is logged or the activity pauses, so at most one page
	 * view is logged per resume.
	 */
	private boolean needToLogPageView;
	private DFPAd.DFPAdDebugListener dfpAdDebugListener;
	/**
	 * Drives updateAppearance; it is also set to true when a load-more fails, not only on a failed
	 * reload.
	 */
	private boolean feedDidFailReload = false;
	/**
	 * Kept in a field so the same instance can be removed in onDestroy and from inside its own
	 * feedDidUpdateContent.
	 */
	private Feed.FeedChangeListener<Object> feedListener = null;

	/**
	 * Without a jump extra, getIntExtra later returns its default of 0, so the list stays at the
	 * top.
	 */
	public static Intent createIntent(Context context, MediaCollectionSource mediaCollectionSource, Optional<NavigationContext> parentNavigationContext) {
		Intent intent = new Intent(context, ScrollingMediaActivity.class);
		intent.putExtra(MEDIA_COLLECTION_SOURCE_INTENT_KEY, mediaCollectionSource);
		AbstractNavigationContext.addParentNavigationContextToIntent(intent, parentNavigationContext);
		return intent;
	}

	/**
	 * An index of 0, or one not below the media item count, causes no scroll; see
	 * jumpToRequestedPosition.
	 */
	public static Intent createIntent(Context context, MediaCollectionSource mediaCollectionSource, int index, Optional<NavigationContext> parentNavigationContext) {
		Intent intent = new Intent(context, ScrollingMediaActivity.class);
		intent.putExtra(MEDIA_COLLECTION_SOURCE_INTENT_KEY, mediaCollectionSource);
		intent.putExtra(JUMP_TO_INDEX_INTENT_KEY, index);
		AbstractNavigationContext.addParentNavigationContextToIntent(intent, parentNavigationContext);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FirebaseCrashlytics.getInstance().log("Crashlytics.log onCreate start " + this.getClass().getName());
		setContentView(R.layout.activity_gallery);

		// A fresh launch has no bundle, so the flag keeps its default of false and the first
		// onResume reloads no ads.
		if (savedInstanceState != null && savedInstanceState.containsKey(RELOAD_ADS_INSTANCE_STATE_KEY)) {
			this.needToReloadAds = savedInstanceState.getBoolean(RELOAD_ADS_INSTANCE_STATE_KEY);
		}

		// get a reference to our recycler view
		MediaCollectionSource source = (MediaCollectionSource) this.getIntent().getSerializableExtra(MEDIA_COLLECTION_SOURCE_INTENT_KEY);
		// Everything below uses the value returned here rather than the raw source from the
		// intent.
		this.mediaCollectionSource = TweakyContentGenerator.tweakedGallerySource(source);
		// Must be assigned before configureRecyclerView, which sets the layout manager and adapter
		// on this view.
		this.recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);

		configureToolbar();

		this.configureRecyclerView();
		// Applies the visibility for the current value of feedDidFailReload once the view and feed
		// are set up.
		this.updateAppearance();
		FirebaseCrashlytics.getInstance().log("Crashlytics.log onCreate finished " + this.getClass().getName());
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Logs at once unless building the navigation context throws; in that case the flag stays
		// set and feedDidFinishReload tries again.
		this.needToLogPageView = true;
		this.logPageViewIfNeeded();

		// False on the first resume of a fresh launch, so ads are only reloaded when returning
		// from a pause.
		if(this.needToReloadAds) {
			this.reloadVisibleAds();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.needToLogPageView = false;
		// Ads shown before the pause get a reload on the next onResume.
		this.needToReloadAds = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Detaching first keeps feed callbacks from reaching this activity while its fields are
		// being cleared.
		if (galleryFeedWithAds != null && feedListener != null) {
			galleryFeedWithAds.removeFeedChangeListener(feedListener);
		}

		if (galleryFeedWithAds != null && !galleryFeedWithAds.getContent().isEmpty()) {
			for (Object object : galleryFeedWithAds.getContent()) {
				// We can cleanup views now
				if (object instanceof DFPAd) {
					((DFPAd) object).cleanup();
				}
			}
		}

		// With these set to null, reloadVisibleAds and preloadAds return early if they are called
		// after destruction.
		feedListener = null;
		recyclerView = null;
		galleryFeedWithAds = null;
		galleryViewAdapter = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// If the activity is recreated after a pause, the saved true value makes the first
		// onResume reload visible ads.
		outState.putBoolean(RELOAD_ADS_INSTANCE_STATE_KEY, this.needToReloadAds);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_gallery_menu, menu);
		Util.tintMenuIcons(menu);

		MenuItem shareItem = menu.findItem(R.id.share_menu_item);
		shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				// Only a Gallery or Story container can be shared; an absent container or any
				// other content type shows the error toast.
				Optional<? extends Content> content = ScrollingMediaActivity.this.mediaCollectionSource.getContainingContent();
				if (content.isPresent() && content.get() instanceof Gallery) {
					MediaSharingManager.getInstance().shareGallery(ScrollingMediaActivity.this, (Gallery) content.get());
				} else if (content.isPresent() && content.get() instanceof Story) {
					MediaSharingManager.getInstance().shareStory(ScrollingMediaActivity.this, (Story) content.get());
				} else {
					Toast.makeText(ScrollingMediaActivity.this, getResources().getString(R.string.sharing_error), Toast.LENGTH_SHORT).show();
				}

				// Returning true marks the click as handled.
				return true;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * If createNavigationContext throws, the method returns with needToLogPageView still true, so
	 * a later call can retry.
	 */
	private void logPageViewIfNeeded() {
		if (this.needToLogPageView) {
			NavigationContext navigationContext;
			try {
				navigationContext = this.createNavigationContext();
			} catch (Exception e) {
				return;
			}

			AnalyticsManager.getInstance().logPageView(navigationContext, EventContentType.ScrollingMedia);
			needToLogPageView = false;
		}
	}

	private NavigationContext createNavigationContext() {
		// A missing parent extra gives Optional.absent(); the delegating context is built either
		// way.
		Optional<NavigationContext> nc = Optional.fromNullable((NavigationContext) getIntent().getSerializableExtra(NavigationContext.INTENT_KEY_PARENT));
		return new DelegatingNavigationContext(nc);
	}

	private void configureToolbar() {
		BarcelonaToolbarContainer toolbarContainer = (BarcelonaToolbarContainer) this.findViewById(R.id.activity_main_toolbar_wrapper);
		// The masthead is hidden on this screen.
		toolbarContainer.setMastheadVisible(false);
		BarcelonaToolbar toolbar = (BarcelonaToolbar) toolbarContainer.findViewById(R.id.barcelona_toolbar);

		// If the toolbar is not found, no support action bar is set and the up button is not
		// shown.
		if (toolbar != null) {
			// configure the toolbar as our action bar
			this.setSupportActionBar(toolbar);

			// add the up affordance to the toolbar
			ActionBar actionBar = this.getSupportActionBar();
			// An empty title leaves only the up arrow and the menu on the toolbar.
			actionBar.setTitle("");
			actionBar.setDisplayHomeAsUpEnabled(true);
			Util.tintToolbarBackButton(actionBar, this);
		}
	}

	/**
	 * Builds the feed, the adapters and the listeners, then starts the first reload. The listener
	 * is added before reload() so the callbacks of that first load are not missed.
	 */
	private void configureRecyclerView() {
		// ensure the error view is hidden
		this.hideErrorView();

		// create a feed of gallery images and videos (and ads)
		this.underlyingFeed = new GalleryFeed(this.mediaCollectionSource);
		// The list shows this transformed feed; underlyingFeed is kept separately for media-only
		// indexing.
		this.galleryFeedWithAds = new TransformedFeed<>(this.underlyingFeed, new GalleryFeedTransformer(this.underlyingFeed));

		// create an ad debug listener, this helps with debugging ads within the app
		dfpAdDebugListener = AdDebugging.buildAdDebugListener(this);

		// create a view adapter that will produce cells for each type of media in the gallery
		List<RecyclerViewFeedViewAdapter<Object>> adapters = new ArrayList<>();
		// GalleryViewAdapter accepts only gallery view models, and DFPAdViewAdapter is given the
		// same debug listener that preloadAds later sets on each ad.
		adapters.add(new GalleryViewAdapter());
		adapters.add(new DFPAdViewAdapter(dfpAdDebugListener));
		this.galleryViewAdapter = new RecyclerViewMultiFeedViewAdapter<>(adapters);

		// create an adapter that will manage the recycler view, observing the number of items and the changes that occur
		RecyclerViewFeedAdapter<Object> recyclerViewAdapter = new RecyclerViewFeedAdapter<>(this.galleryFeedWithAds, this.galleryViewAdapter);

		// configure the recycler view
		this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
		this.recyclerView.addOnChildAttachStateChangeListener(new DFPOnChildAttachStateChangeListener());
		// Registers this activity for tap and reload callbacks; feedAdapterDidFinishReload is what
		// triggers preloadAds.
		recyclerViewAdapter.addChangeListener(this);
		this.recyclerView.setAdapter(recyclerViewAdapter);

		// observe the feed for changes
		this.feedListener = new Feed.FeedChangeListener<Object>() {
			@Override
			public void feedDidStartReload(Feed<Object> feed) {
			}

			@Override
			public void feedDidFinishReload(Feed<Object> feed) {
				// A successful reload clears any earlier error and retries a page-view log that
				// failed in onResume.
				ScrollingMediaActivity.this.hideErrorView();
				logPageViewIfNeeded();
			}

			@Override
			public void feedDidFailReload(Feed<Object> feed) {
				ScrollingMediaActivity.this.showErrorView();
			}

			@Override
			public void feedDidStartLoadMore(Feed<Object> feed) {
			}

			@Override
			public void feedDidFinishLoadMore(Feed<Object> feed) {
				ScrollingMediaActivity.this.hideErrorView();
			}

			@Override
			public void feedDidFailLoadMore(Feed<Object> feed) {
				ScrollingMediaActivity.this.showErrorView();
			}

			@Override
			public void feedDidUpdateContent(Feed<Object> feed) {
				// Read before the call below, because jumpToRequestedPosition removes the extra;
				// reading it afterwards would always give the default 0.
				boolean jumpRequested = getIntent().getIntExtra(JUMP_TO_INDEX_INTENT_KEY, 0) != 0;
				ScrollingMediaActivity.this.jumpToRequestedPosition();

				// Once a nonzero jump index was applied (jumpToRequestedPosition removed its
				// extra), the listener detaches, so later updates neither scroll nor log a page
				// view. With empty content the extra survives and the listener stays.
				if (jumpRequested && !getIntent().hasExtra(JUMP_TO_INDEX_INTENT_KEY) && galleryFeedWithAds != null && feedListener != null) {
					galleryFeedWithAds.removeFeedChangeListener(feedListener);
				}
			}
		};
		// Registered before the reload so that feedDidUpdateContent sees the first content and can
		// apply the jump.
		this.galleryFeedWithAds.addFeedChangeListener(this.feedListener);

		// trigger the initial load of content from our feed
		this.galleryFeedWithAds.reload();
	}

	/**
	 * Both helpers set the flag first, because updateAppearance reads only the flag.
	 */
	private void hideErrorView() {
		this.feedDidFailReload = false;
		this.updateAppearance();
	}

	private void showErrorView() {
		this.feedDidFailReload = true;
		this.updateAppearance();
	}

	/**
	 * Does nothing until both views exist; the error text and the list are always set to opposite
	 * visibilities.
	 */
	private void updateAppearance() {
		View errorView = this.findViewById(R.id.textView);
		if (errorView != null && this.recyclerView != null) {
			if (this.feedDidFailReload) {
				errorView.setVisibility(View.VISIBLE);
				this.recyclerView.setVisibility(View.GONE);
			}
			else {
				errorView.setVisibility(View.GONE);
				this.recyclerView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void jumpToRequestedPosition() {
		// This reads the underlying feed, so the requested index counts media items only. Ads
		// inserted by the transformer are not counted; the scroll goes to that item's position in
		// the list with ads.
		List<GalleryFeed.GalleryViewModel> content = this.underlyingFeed.getContent();
		if (content == null || content.isEmpty()) {
			return;
		}

		// Defaults to 0 when the extra is missing, which the range check below treats as no jump.
		int requestedPosition = this.getIntent().getIntExtra(JUMP_TO_INDEX_INTENT_KEY, 0);

		// Removing the extra makes the jump happen once; later updates read 0. The early return
		// above on empty content keeps the extra for the next update.
		this.getIntent().removeExtra(JUMP_TO_INDEX_INTENT_KEY);

		// For example, with 5 media items and a request of 3, item 3 is found in the list with
		// ads; if one ad sits before it, the scroll goes to position 4.
		if (requestedPosition > 0 && requestedPosition < content.size()) {
			this.recyclerView.scrollToPosition(this.galleryFeedWithAds.getContent().indexOf(content.get(requestedPosition)));
		}
	}

	/**
	 * Only ads reporting that they are displaying get a call; each ad decides for itself whether
	 * to reload.
	 */
	private void reloadVisibleAds() {
		if (this.galleryFeedWithAds == null) {
			return;
		}

		for (Object object : this.galleryFeedWithAds.getContent()) {
			if (object instanceof DFPAd) {
				DFPAd dfpAd = (DFPAd) object;

				if (dfpAd.getAdIsDisplaying()) {
					// reload the ad (the ad will determine if it needs to reload)
					dfpAd.reloadIfNecessary();
				}
			}
		}
	}

	/**
	 * Runs after every adapter reload. It attaches the debug listener to each ad and starts
	 * loading those that are neither loading nor loaded, so repeated calls do not start duplicate
	 * loads.
	 */
	private void preloadAds() {
		if (this.galleryFeedWithAds == null) {
			return;
		}

		for (Object object : this.galleryFeedWithAds.getContent()) {
			if (object instanceof DFPAd) {
				DFPAd dfpAd = (DFPAd) object;
				// Set even on ads that are already loaded, so ads added by a later reload also
				// report to the debug listener.
				dfpAd.setDfpAdDebugListener(dfpAdDebugListener);

				if (dfpAd.isLoading() || dfpAd.isLoaded()) {
					// already being loaded, no need to do anything
				}
				else {
					dfpAd.loadAd();
				}
			}
		}
	}

	/**
	 * The index passed to PagingMediaActivity counts only image and video items, ignoring ads. For
	 * example, in [image, ad, video], tapping the video gives index 1. Taps on any other content,
	 * such as ads, open nothing.
	 */
	@Override
	public void feedAdapterViewForContentWasTapped(RecyclerViewFeedAdapter<Object> feedAdapter, Object content) {

		// all the content we care about
		ImmutableList<Object> mediaItems = FluentIterable.from(galleryFeedWithAds.getContent())
			.filter(new Predicate<Object>() {
				@Override
				public boolean apply(Object input) {
					return input instanceof GalleryFeed.GalleryImageViewModel || input instanceof GalleryFeed.GalleryVideoViewModel;
				}
			}).toList();

		// determine which type of media this is, in order to start the paging media activity
		if (content instanceof GalleryFeed.GalleryImageViewModel) {
			// indexOf matches the first element equal to the tapped model within the media-only
			// list.
			int index = mediaItems.indexOf(content);

			Intent intent = PagingMediaActivity.Companion.createIntent(
				this,
				index,
				this.mediaCollectionSource,
				Optional.of(this.createNavigationContext()));

			this.startActivity(intent);
		} else if (content instanceof GalleryFeed.GalleryVideoViewModel) {
			int index = mediaItems.indexOf(content);

			Intent intent = PagingMediaActivity.Companion.createIntent(
				this,
				index,
				this.mediaCollectionSource,
				Optional.of(this.createNavigationContext()));

			this.startActivity(intent);
		}
	}

	@Override
	public void feedAdapterDidStartReload(RecyclerViewFeedAdapter<Object> feedAdapter) {
	}

	@Override
	public void feedAdapterDidFinishReload(RecyclerViewFeedAdapter<Object> feedAdapter) {
		this.preloadAds();
	}

	@Override
	public void feedAdapterDidFailReload(RecyclerViewFeedAdapter<Object> feedAdapter) {
	}

	@Override
	public void feedAdapterDidStartLoadMore(RecyclerViewFeedAdapter<Object> feedAdapter) {
	}

	@Override
	public void feedAdapterDidFinishLoadMore(RecyclerViewFeedAdapter<Object> feedAdapter) {
	}

	@Override
	public void feedAdapterDidFailLoadMore(RecyclerViewFeedAdapter<Object> feedAdapter) {
	}

	/**
	 * Creates and binds cells for gallery images and videos. View types are ItemViewType ordinals,
	 * and canBindViewType claims exactly the two types onCreateViewHolder can create.
	 */
	private class GalleryViewAdapter extends RecyclerViewFeedViewAdapter<Object> {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == ItemViewType.GALLERY_IMAGE_CELL.ordinal()) {
				return new ManagedViewHolder(GalleryImageCell.CELL_FACTORY.inflate(parent, false));
			} else if (viewType == ItemViewType.GALLERY_VIDEO_CELL.ordinal()) {
				return new ManagedViewHolder(GalleryVideoCell.CELL_FACTORY.inflate(parent, false));
			} else {
				// A null Locale means String.format applies no localization to the number.
				throw new IllegalArgumentException(String.format((Locale)null, "Asked for unrecognized item view type %d", viewType));
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final Object content) {
			final ManagedViewHolder managedViewHolder = (ManagedViewHolder) holder;

			if (content instanceof GalleryFeed.GalleryImageViewModel) {
				final GalleryFeed.GalleryImageViewModel galleryImage = (GalleryFeed.GalleryImageViewModel) content;
				GalleryImageCell galleryImageCell = (GalleryImageCell) managedViewHolder.getViewManager();
				galleryImageCell.configure(galleryImage.imageContentElement);
				// A listener is set on every bind, replacing the one left by an earlier binding of
				// a recycled holder, so a tap reports the content currently shown.
				managedViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GalleryViewAdapter.this.notifyListenersViewWasTappedForContent(galleryImage);
					}
				});

			} else if (content instanceof GalleryFeed.GalleryVideoViewModel) {
				final GalleryFeed.GalleryVideoViewModel galleryVideo = (GalleryFeed.GalleryVideoViewModel) content;
				GalleryVideoCell galleryVideoCell = (GalleryVideoCell) managedViewHolder.getViewManager();
				galleryVideoCell.configure(galleryVideo.videoContentElement);
				managedViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GalleryViewAdapter.this.notifyListenersViewWasTappedForContent(galleryVideo);
					}
				});

			} else {
				// Any content other than an image or a video model fails here, even though
				// acceptsContent accepts every GalleryViewModel.
				throw new IllegalArgumentException(String.format((Locale)null, "Unrecognized object type %s (view holder %s)", content, holder));
			}
		}

		@Override
		public int getItemViewType(Object content) {
			if (content instanceof GalleryFeed.GalleryImageViewModel) {
				return ItemViewType.GALLERY_IMAGE_CELL.ordinal();
			} else if (content instanceof GalleryFeed.GalleryVideoViewModel) {
				return ItemViewType.GALLERY_VIDEO_CELL.ordinal();
			}

			throw new IllegalArgumentException(String.format((Locale)null, "Unrecognized object type %s", content));
		}

		@Override
		public boolean acceptsContent(Object content) {
			// Accepts the whole GalleryViewModel type, but getItemViewType and onBindViewHolder
			// handle only its image and video subclasses.
			return content instanceof GalleryFeed.GalleryViewModel;
		}

		@Override
		public boolean canBindViewType(int viewType) {
			return (viewType == ItemViewType.GALLERY_IMAGE_CELL.ordinal() || viewType == ItemViewType.GALLERY_VIDEO_CELL.ordinal());
		}
	}
}
