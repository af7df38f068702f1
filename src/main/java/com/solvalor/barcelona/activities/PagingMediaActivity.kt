/*
 * Shows a swipeable full-screen gallery of images and videos, loaded asynchronously from a
 * MediaCollectionSource passed in the launch intent and opened at a given position. When the
 * collection arrives, loadGalleryContent sets up the color animators, the slide animators, the
 * pager and its adapter, in that order. As the user swipes, the page change listener scrubs the
 * color animators by scroll offset, passes the status coordinator to the page that settles, and
 * refreshes the indicator, caption, share button and analytics through updateView. Fragments call
 * fragmentMediaLoaded, didTapMedia and mediaWasZoomedIn to enable sharing and to hide or show the
 * overlay. Sharing first checks the storage permission, then asks the source for a sharer.
 */
package com.solvalor.barcelona.activities

import android.Manifest
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.common.base.Optional
import com.google.common.collect.ImmutableMap
import com.welvotec.library.logging.Log
import com.solvalor.barcelona.BarcelonaApplication
import com.solvalor.barcelona.R
import com.solvalor.barcelona.StatusView
import com.solvalor.barcelona.StatusViewCoordinator
import com.solvalor.barcelona.analytics.AbstractNavigationContext
import com.solvalor.barcelona.analytics.AnalyticsManager
import com.solvalor.barcelona.analytics.DelegatingNavigationContext
import com.solvalor.barcelona.analytics.EventContentType
import com.solvalor.barcelona.analytics.NavigationContext
import com.solvalor.barcelona.fragments.ImageDetailFragment
import com.solvalor.barcelona.fragments.VideoPlayerFragment
import com.solvalor.barcelona.mediaDetail.GalleryViewPager
import com.solvalor.barcelona.mediaDetail.MediaCollectionSource
import com.solvalor.barcelona.mediaDetail.MediaDetailVideoSource
import com.solvalor.barcelona.persistence.model.ImageContentElement
import com.solvalor.barcelona.persistence.model.MediaContentElement
import com.solvalor.barcelona.persistence.model.VideoContentElement
import com.solvalor.barcelona.propertyManager.ColorRef
import com.solvalor.barcelona.propertyManager.FontRef
import com.solvalor.barcelona.propertyManager.FontSizeRef
import com.solvalor.barcelona.sharing.MediaSharer
import com.solvalor.barcelona.util.Util
import java.net.URI
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.guava.await

/**
 * An [AppCompatActivity] that provides UI for displaying a list of
 * images/video.
 *
 * The easiest way to launch this activity is to use [.createIntent].
 */
class PagingMediaActivity : AppCompatActivity() {
    /* Current fragment in view pager so each can reference its own coordinator */
    private var currentViewPagerFragment: Fragment? = null

    /**
     * Assigned only after a successful load, so reading it earlier throws; updateView avoids that
     * by checking whether the adapter is initialized, and the adapter is always created after this
     * list.
     */
    lateinit private var galleryContent: List<MediaContentElement>
    /**
     * Index of the page in view. It starts from the intent extra (0 when absent), changes in
     * onPageSelected, and drives the indicator, caption, sharing and fragment lookups.
     */
    private var contentPosition: Int = 0

    /**
     * True only from a reload request until that load finishes, either way; while true, updateView
     * shows LOADING instead of ERROR.
     */
    private var contentReloading: Boolean = false

    /**
     * Mirrors whether the current page's media has loaded. It is set from mediaDidLoad on page
     * selection or by fragmentMediaLoaded, and updateShareButton copies it onto the button.
     */
    private var sharingEnabled: Boolean = false

    /**
     * Flipped once inside getItem, so only the first fragment built for the starting position is
     * told to start playing.
     */
    private var tappedMediaPreviouslyLoaded: Boolean = false

    private var mediaCollectionSource: MediaCollectionSource? = null

    private var viewPager: GalleryViewPager? = null

    /**
     * Starts at -1, which no pager index matches, so the first page shown is always logged.
     */
    private var lastReportedAnalyticsPosition = -1

    /**
     * Whether the title bar and caption are on screen. didTapMedia toggles it, and
     * mediaWasZoomedIn can only set it back to true.
     */
    private var mediaUIOnScreen = true

    /**
     * Manages the binding of media to a [ViewPager]
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {

        // Called repeatedly during a swipe and once more with offset 0 when the pager comes to
        // rest.
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            // At rest, the coordinator is taken from the previously tracked fragment and given to
            // the fragment registered at contentPosition, so only one page at a time drives the
            // status view.
            if (positionOffset == 0f) {
                if (currentViewPagerFragment != null && currentViewPagerFragment is PagingMediaFragment) {
                    (currentViewPagerFragment as PagingMediaFragment).setStatusViewCoordinator(null)
                }

                val fragment = galleryFragmentAdapter.getRegisteredFragment(contentPosition)
                if (fragment != null) {
                    if (fragment is PagingMediaFragment) {
                        fragment.setStatusViewCoordinator(statusViewCoordinator)
                    }
                    currentViewPagerFragment = fragment
                }
            }

            // The caption is hidden only while resting on a video; during any partial scroll it
            // stays visible so its colors can blend toward the next page.
            if (positionOffset == 0f && galleryContent[position] is VideoContentElement) {
                captionTextView.visibility = View.GONE
            } else {
                captionTextView.visibility = View.VISIBLE
            }

            // The color animators are created only for galleries with more than one item, so this
            // guard also avoids touching uninitialized lateinit fields. Example: at position 1
            // with offset 0.25, play time is 1.25 × 10,000,000,000, a quarter of the way from
            // keyframe 1 to keyframe 2.
            if (galleryContent.size > 1) {
                titleViewLayoutColorAnimator.currentPlayTime = ((position + positionOffset) * COLOR_ANIMATOR_POSITION_MULTIPLIER).toLong()
                captionTextViewTextColorAnimator.currentPlayTime = ((position + positionOffset) * COLOR_ANIMATOR_POSITION_MULTIPLIER).toLong()
                captionTextViewBackgroundColorAnimator.currentPlayTime = ((position + positionOffset) * COLOR_ANIMATOR_POSITION_MULTIPLIER).toLong()
            }

            // Runs on every scroll callback, so the video at contentPosition is paused as soon as
            // a swipe starts.
            val fragment = galleryFragmentAdapter.getRegisteredFragment(contentPosition)
            if (fragment != null && fragment is VideoPlayerFragment) {
                fragment.pausePlayback()
            }
        }

        // contentPosition is updated before the lookup so the fragment found belongs to the newly
        // selected page; the fragment may not be registered yet, in which case sharingEnabled
        // keeps its old value.
        override fun onPageSelected(position: Int) {
            contentPosition = position

            val fragment = galleryFragmentAdapter.getRegisteredFragment(contentPosition)
            if(fragment != null) {
                if (fragment is PagingMediaFragment) {
                    sharingEnabled = fragment.mediaDidLoad()
                } else if (fragment is VideoPlayerFragment) {
                    captionTextView.visibility = View.GONE
                }

            }
            // Refreshes the indicator, caption, share button and page-view logging for the new
            // position.
            updateView()
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * Forwards [StatusViewCoordinator.setReloadListener] to
     * [PagingMediaActivity.statusView]
     */
    private val statusViewCoordinator = object : StatusViewCoordinator() {

        // Reload requests from the fragment go straight to the activity's status view.
        override fun setReloadListener(reloadListener: StatusView.ReloadListener) {
            statusView!!.setReloadListener(reloadListener)
        }

        // A status sent explicitly by a fragment overrides the status updateView would otherwise
        // choose from the content state.
        override fun setStatusViewStatus(status: StatusView.Status?) {
            updateView(status)
        }

        override fun setErrorMessage(message: String) {
            statusView!!.setErrorMessage(message)
        }
    }

    /**
     * The adapter used to display the main ViewPager
     */
    private lateinit var galleryFragmentAdapter: GalleryFragmentAdapter

    /**
     * Shows loading, error or hidden state over the pager; it starts invisible and is set through
     * updateView.
     */
    private lateinit var statusView: StatusView

    private lateinit var titleViewLayout: RelativeLayout
    /**
     * Each of these three color animators is never started. The pager moves them by setting
     * currentPlayTime, and their update listeners apply the in-between color.
     */
    private lateinit var titleViewLayoutColorAnimator: ValueAnimator
    private lateinit var captionTextViewTextColorAnimator: ValueAnimator

    private lateinit var captionTextViewBackgroundColorAnimator: ValueAnimator

    /**
     * Slide the title bar up and the caption down off screen; reverse() brings them back.
     */
    private lateinit var titleViewLayoutSlideOutAnimator: ObjectAnimator
    private lateinit var captionSlideOutAnimator: ObjectAnimator

    private lateinit var captionTextView: TextView
    private lateinit var itemIndicatorTextView: TextView
    private lateinit var backButton: ImageButton
    private lateinit var shareButton: ImageButton

    /**
     * The view setup must run before loadGalleryContent, because the load's callbacks and
     * updateView use these views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_detail)

        val args = intent.extras
        if (args != null) {
            // Without extras, mediaCollectionSource stays null and loadGalleryContent does
            // nothing, so only the status view appears.
            contentPosition = args.getInt(CONTENT_POSITION_INTENT_KEY)
            mediaCollectionSource = args.getSerializable(MEDIA_COLLECTION_SOURCE_INTENT_KEY) as MediaCollectionSource
        }

        configureStatusBar()
        configureTitleViewUI()
        configureCaptionUI()
        configureStatusView()
        loadGalleryContent()
    }

    override fun onResume() {
        super.onResume()
        // Every resume and pause of this screen is reported to the analytics manager.
        AnalyticsManager.getInstance().onActivityResume(this)
    }

    override fun onPause() {
        super.onPause()
        AnalyticsManager.getInstance().onActivityPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        // viewPager is null when no load has succeeded, so there is no listener to remove.
        if (viewPager != null) {
            viewPager!!.removeOnPageChangeListener(pageChangeListener)
        }
    }

    private fun configureStatusBar() {
        // On Lollipop and later, the window draws its own status bar background, turns off the
        // translucent status bar, and paints it black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = Color.BLACK
        }
    }

    private fun configureTitleViewUI() {
        titleViewLayout = findViewById<View>(R.id.activity_media_detail_title_relative_layout) as RelativeLayout
        itemIndicatorTextView = findViewById<View>(R.id.activity_media_detail_item_indicator_text_view) as TextView
        backButton = findViewById<View>(R.id.activity_media_detail_back_button) as ImageButton
        shareButton = findViewById<View>(R.id.activity_media_detail_share_button) as ImageButton

        // sharingEnabled is still false here, so the button starts disabled and tinted with the
        // disabled color.
        shareButton.isEnabled = sharingEnabled
        Util.setDrawableTint(shareButton!!.drawable, if (shareButton!!.isEnabled) Color.WHITE else SHARE_DISABLED_COLOR)
        shareButton.setBackgroundColor(UI_BACKGROUND_INVISIBLE_COLOR)
        shareButton.setOnClickListener {
            if (viewPager == null) {
                return@setOnClickListener
            }
            // ensure the current page is a fragment that has actually loaded
            val selectedPage = galleryFragmentAdapter.instantiateItem(viewPager!!, this@PagingMediaActivity.contentPosition)

            // Only a loaded page counts; a video page is not a PagingMediaFragment here and does
            // not pass this check.
            if (selectedPage is PagingMediaFragment && selectedPage.mediaDidLoad()) {
                requestPermissionAndPerformShare()
            }
        }

        Util.setDrawableTint(backButton!!.drawable, Color.WHITE)
        backButton.setBackgroundColor(Color.TRANSPARENT)
        // The back button simply finishes the activity.
        backButton.setOnClickListener { finish() }
    }

    private fun configureCaptionUI() {
        captionTextView = findViewById<View>(R.id.activity_media_detail_caption_text_view) as TextView
        captionTextView.setTextColor(ColorRef.MEDIA_DETAIL_CAPTION.get())
        captionTextView.typeface = FontRef.MEDIA_DETAIL_CAPTION.get()
        captionTextView.textSize = FontSizeRef.MEDIA_DETAIL_CAPTION.get()
        // Lets long captions scroll inside the text view; updateMediaCaption scrolls back to the
        // top for each image.
        captionTextView.movementMethod = ScrollingMovementMethod()
    }

    private fun configureStatusView() {
        statusView = findViewById<View>(R.id.activity_media_detail_no_content_view) as StatusView
        statusView!!.applyMediaDetailStyling()
        statusView!!.visibility = View.INVISIBLE
        // Marks the reload before starting it. The coroutine is dispatched to the main thread
        // after this handler returns, so the updateView call below shows LOADING first unless
        // content is already present.
        statusView!!.setReloadListener(object : StatusView.ReloadListener {
            override fun requestReload() {
                contentReloading = true
                loadGalleryContent()
                updateView()
            }
        })
    }

    /**
     * Instantiates and configures the view pager and adds a page change listener
     */
    internal fun configureViewPager() {
        // Can run once per successful load, because it is called from loadGalleryContent after
        // every success.
        viewPager = findViewById<View>(R.id.activity_media_detail_view_pager) as GalleryViewPager

        if (viewPager != null) {
            viewPager!!.addOnPageChangeListener(pageChangeListener)
        }
    }

    /**
     * Configures background, text, and caption colors for single media items
     * or ValueAnimators for galleries where each item may have different colors
     */
    internal fun configureColorAnimators() {
        // A single item needs no blending, so fixed colors are applied and the animators stay
        // uninitialized; the scroll listener checks the same size before using them.
        if (galleryContent.size == 1) {
            applyDefaultUIStyle()
            return
        }

        // Configure colors for each animator
        val valueAnimatorColorArrays = valueAnimatorColorLists
        // Each array has one color per gallery item, in gallery order, and each color becomes one
        // evenly spaced keyframe.
        val titleViewLayoutColorNames = valueAnimatorColorArrays.first
        val captionTextColorNames = valueAnimatorColorArrays.second
        val captionBackgroundColorNames = valueAnimatorColorArrays.third

        val titleColorEvaluator = ArgbEvaluator()
        // The duration gives every page 10,000,000,000 ms of play time. Example: three items give
        // 2 × 10^10 ms, so page 1 falls at 10^10, exactly on the second keyframe.
        titleViewLayoutColorAnimator = ValueAnimator.ofObject(titleColorEvaluator, *titleViewLayoutColorNames.toTypedArray()).apply {
            duration = (COLOR_ANIMATOR_POSITION_MULTIPLIER * (galleryContent.size - 1)).toLong()
        }
        titleViewLayoutColorAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animator ->
            titleViewLayout.setBackgroundColor(animator.animatedValue as Int)
        })

        val captionTextColorEvaluator = ArgbEvaluator()
        captionTextViewTextColorAnimator = ValueAnimator.ofObject(captionTextColorEvaluator, *captionTextColorNames.toTypedArray()).apply {
            // Same value as the other two durations, computed through a float count of gaps before
            // multiplying.
            duration = (galleryContent!!.size - 1f).toLong() * COLOR_ANIMATOR_POSITION_MULTIPLIER
        }
        captionTextViewTextColorAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animator ->
            captionTextView.setTextColor(animator.animatedValue as Int)
        })

        val captionBackgroundColorEvaluator = ArgbEvaluator()
        captionTextViewBackgroundColorAnimator = ValueAnimator.ofObject(captionBackgroundColorEvaluator, *captionBackgroundColorNames.toTypedArray()).apply {
            duration = (COLOR_ANIMATOR_POSITION_MULTIPLIER * (galleryContent.size - 1)).toLong()
        }
        captionTextViewBackgroundColorAnimator.addUpdateListener { animator -> captionTextView.setBackgroundColor(animator.animatedValue as Int) }

    }

    /**
     * Method which creates arrays of colors for each value animator in a gallery
     * which will have different UI depending on whether it is animating from
     * image-to-image, video-to-image, video-to-video, etc
     */
    private val valueAnimatorColorLists: Triple<IntArray, IntArray, IntArray>
        get() {
            // Builds three parallel color lists by element type: image pages get the light title
            // background and a visible caption, video pages get the dark title background and an
            // invisible caption.
            val titleViewLayoutColorNamesList = ArrayList<Int>()
            val captionTextViewTextColorNames = ArrayList<Int>()
            val captionTextViewBackgroundColorNames = ArrayList<Int>()

            galleryContent.forEach{ content ->
                when(content) {
                    is ImageContentElement -> {
                        titleViewLayoutColorNamesList.add(UI_BACKGROUND_LIGHT_COLOR)
                        captionTextViewTextColorNames.add(UI_TEXT_VISIBLE_COLOR)
                        captionTextViewBackgroundColorNames.add(UI_BACKGROUND_VISIBLE_COLOR)
                    }
                    is VideoContentElement -> {
                        titleViewLayoutColorNamesList.add(UI_BACKGROUND_DARK_COLOR)
                        captionTextViewTextColorNames.add(UI_TEXT_INVISIBLE_COLOR)
                        captionTextViewBackgroundColorNames.add(UI_BACKGROUND_INVISIBLE_COLOR)
                    }
                }
            }

            return Triple(titleViewLayoutColorNamesList.toIntArray(), captionTextViewTextColorNames.toIntArray(), captionTextViewBackgroundColorNames.toIntArray())
        }


    /**
     * Method that configures the background, text, and caption color of the UI
     * based on the content type of the media in view
     */
    private fun applyDefaultUIStyle() {
        // Only called for one-item galleries, so the first element is the whole gallery; other
        // element types leave the layout colors unchanged.
        val startingColorContent = galleryContent[0]
        when (startingColorContent) {
            is ImageContentElement -> {
                configureDefaultUIForImageContent()
            }
            is VideoContentElement -> {
                configureDefaultUIForVideoContent()
            }
        }
    }

    private fun configureDefaultUIForImageContent() {
        titleViewLayout.setBackgroundColor(UI_BACKGROUND_LIGHT_COLOR)
        captionTextView.setTextColor(UI_TEXT_VISIBLE_COLOR)
        captionTextView.setBackgroundColor(UI_BACKGROUND_VISIBLE_COLOR)
    }

    private fun configureDefaultUIForVideoContent() {
        titleViewLayout.setBackgroundColor(UI_BACKGROUND_DARK_COLOR)
        captionTextView.setTextColor(UI_TEXT_INVISIBLE_COLOR)
        captionTextView.setBackgroundColor(UI_BACKGROUND_INVISIBLE_COLOR)
    }

    /**
     * Defines UI animators for the title bar and caption
     */
    internal fun configureUIAnimators() {
        // Both animators last TRANSLATE_Y_DURATION and start from translation 0, so running them
        // together and reversing them together keeps the title and caption in step.
        titleViewLayoutSlideOutAnimator = ObjectAnimator.ofFloat(titleViewLayout, "translationY", TRANSLATE_Y_BASE_VALUE, TRANSLATE_Y_NEGATIVE).apply {
            duration = TRANSLATE_Y_DURATION
        }
        captionSlideOutAnimator = ObjectAnimator.ofFloat(captionTextView, "translationY", TRANSLATE_Y_BASE_VALUE, TRANSLATE_Y_POSITIVE).apply {
            duration = TRANSLATE_Y_DURATION
        }
    }

    /**
     * Binds viewPager content to galleryFragmentAdapter
     *
     */
    internal fun configureMediaFragmentAdapter() {
        // Built from the freshly loaded list, so the adapter's contents always match
        // galleryContent.
        galleryFragmentAdapter = GalleryFragmentAdapter(supportFragmentManager, galleryContent)
        viewPager?.adapter = galleryFragmentAdapter
        // Set after the adapter is attached so the pager opens at the position from the intent.
        viewPager?.currentItem = contentPosition

        // The adapter is initialized now, so this is the first updateView call that goes beyond
        // setting the status.
        updateView()
    }

    /**
     * Status precedence: an explicit argument wins; otherwise loaded, non-empty content gives
     * HIDDEN, a pending reload gives LOADING, and anything else gives ERROR.
     */
    private fun updateView(status: StatusView.Status? = null) {

        val contentLoaded = ::galleryFragmentAdapter.isInitialized
        val newStatus = status ?:
                if (contentLoaded && galleryFragmentAdapter.hasContent()) StatusView.Status.HIDDEN
                else if (contentReloading) StatusView.Status.LOADING
                else StatusView.Status.ERROR

        statusView!!.setStatus(newStatus)
        // Until a load succeeds there is no content to describe, only the status to show.
        if (!contentLoaded) return
        updateItemIndicator()
        updateMediaCaption()
        updateShareButton()
        logPageViewIfNeeded()
    }

    private fun updateItemIndicator() {
        // The displayed position is one-based: contentPosition 0 in a five-item gallery is
        // formatted with 1 and 5.
        itemIndicatorTextView.text = String.format(Locale.CANADA, resources.getString(R.string.item_indicator), contentPosition + 1, galleryContent.size)
    }

    private fun updateMediaCaption() {
        val currentMedia = galleryContent[contentPosition]
        captionTextView.text = when (currentMedia) {
            is ImageContentElement -> {
                // Resets the scroll left over from the previous image's caption.
                captionTextView.scrollTo(0, 0)
                // A missing caption becomes empty and a credit gets a trailing period. Example:
                // caption "Harbour " and credit "Staff" give "Harbour Staff."; with neither
                // present, the text is a single space.
                val caption = currentMedia.caption.orNull()?.trim() ?: ""
                val credit = if (currentMedia.credit.isPresent) "${currentMedia.credit.get()}." else ""

                String.format(Locale.CANADA, "%s %s", caption, credit)
            }
            else -> {
                ""
            }
        }
    }

    private fun updateShareButton() {
        // Called on every updateView so the enabled state and tint follow sharingEnabled.
        shareButton.isEnabled = sharingEnabled
        Util.setDrawableTint(shareButton.drawable, if (shareButton.isEnabled) Color.WHITE else SHARE_DISABLED_COLOR)
    }

    private fun loadGalleryContent() {
        // Nothing happens without a source; the status view then keeps whatever updateView last
        // set.
        if (mediaCollectionSource != null) {
            // The coroutine runs on the main thread and suspends, without blocking it, until the
            // collection is ready. Views and animators are set up only after content is known, in
            // this order: animators before the pager, and the adapter last so updateView sees a
            // complete state.
            GlobalScope.async(Dispatchers.Main){
                try {
                    // await suspends without blocking the main thread. A failed future or a failed
                    // cast ends up in the catch block below.
                    val mediaElements = mediaCollectionSource!!.getMediaCollection().await() as Collection<MediaContentElement>
                    Log.d("Successfully loaded gallery content from gallery source")
                    // Cleared on both paths so a later updateView reports HIDDEN or ERROR, never a
                    // leftover LOADING.
                    contentReloading = false
                    galleryContent = mediaElements.toList()
                    configureColorAnimators()
                    configureUIAnimators()
                    configureViewPager()
                    // Setup order matters: animators before the pager so scroll callbacks find
                    // them, and the adapter last so its updateView sees a complete state.
                    configureMediaFragmentAdapter()
                } catch(throwable: Throwable) {
                    Log.e("Failed to load gallery content from gallery source")
                    contentReloading = false
                    // The adapter may still be uninitialized here, so this call only sets ERROR on
                    // the status view.
                    updateView()
                }

            }
        }
    }

    private fun requestBitmapFromFragment(): Bitmap? {
        if (viewPager != null) {
            // Returns the live page's bitmap only when that page is an image; with no pager or a
            // video page, the result is null.
            val selectedPage = galleryFragmentAdapter.instantiateItem(viewPager!!, contentPosition)
            if (selectedPage is ImageDetailFragment) {
                return selectedPage.imageBitmap
            }
        }
        return null
    }

    private fun requestYouTubeLinkFromFragment(): String? {
        if (viewPager != null) {
            // The video counterpart of requestBitmapFromFragment; null when there is no pager or
            // the page is not a video.
            val selectedPage = galleryFragmentAdapter.instantiateItem(viewPager!!, contentPosition)
            if (selectedPage is VideoPlayerFragment) {
                return selectedPage.getYouTubeLink()
            }
        }
        return null
    }

    private fun requestPermissionAndPerformShare() {
        //Check to make sure we have permission to write to the SD Card before we share
        val app = BarcelonaApplication.getApplication()
        // When permission is already granted, sharing happens right away; otherwise the system
        // dialog opens and the result comes back in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(app.applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_WRITE_EXTERNAL_STORAGE)
        } else {
            shareContent()
        }
    }

    /**
     * Performs share action
     */
    private fun shareContent() {
        // Stays null when the page type is neither image nor video or there is no source; both
        // cases show the sharing error toast.
        var sharer: Optional<MediaSharer>? = null

        // getItem builds a new fragment here, and it is used only to check whether the page is an
        // image or a video; the bitmap or link comes from the pager's live instance.
        val fragment = galleryFragmentAdapter.getItem(contentPosition)
        if (fragment is ImageDetailFragment) {
            if (mediaCollectionSource != null) {
                // Image shares pass the bitmap and no link; the video branch below passes a link
                // and no bitmap.
                sharer = mediaCollectionSource!!.getSharer(this, contentPosition, Optional.fromNullable(requestBitmapFromFragment()), Optional.absent())
            }
        } else if (fragment is VideoPlayerFragment) {
            if (mediaCollectionSource != null) {
                sharer = mediaCollectionSource!!.getSharer(this, contentPosition, Optional.absent(), Optional.fromNullable<URI>(URI.create(requestYouTubeLinkFromFragment() ?: "")))
            }
        }

        if (sharer == null || !sharer.isPresent) {
            Toast.makeText(this, resources.getString(R.string.sharing_error), Toast.LENGTH_SHORT).show()
        } else {
            sharer.get().share()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Other request codes are ignored.
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareContent()
            } else {
                Toast.makeText(this, resources.getString(R.string.image_share_permission_required), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Called back by page fragments when their media finishes loading.
     */
    fun fragmentMediaLoaded(fragment: Fragment) {
        val registeredFragment = galleryFragmentAdapter.getRegisteredFragment(contentPosition)
        if (registeredFragment != null) {
            // Only the fragment on screen enables sharing; neighbouring pages that the pager
            // preloads are ignored.
            if (registeredFragment == fragment) {
                sharingEnabled = true
                updateView()
            }
        }
    }

    /**
     * Method which manages the appearance and disappearance of the UI on tap for both images and videos
     */
    fun didTapMedia() {
        // start() slides the overlay out and reverse() slides it back; the flag then flips to
        // match.
        if (mediaUIOnScreen) {
            titleViewLayoutSlideOutAnimator.start()
            captionSlideOutAnimator.start()
        } else {
            titleViewLayoutSlideOutAnimator.reverse()
            captionSlideOutAnimator.reverse()
        }
        mediaUIOnScreen = !mediaUIOnScreen
    }

    /**
     * Brings the UI back on screen if it is currently hidden
     */
    fun mediaWasZoomedIn() {
        // Only acts when the overlay is hidden, so zooming never hides the UI.
        if (!mediaUIOnScreen) {
            titleViewLayoutSlideOutAnimator.reverse()
            captionSlideOutAnimator.reverse()
            mediaUIOnScreen = !mediaUIOnScreen
        }
    }

    /**
     * Lets the page fragments read the overlay state, for example to decide how a tap should
     * behave.
     */
    fun isMediaUIOnScreen(): Boolean {
        return mediaUIOnScreen
    }

    private fun createNavigationContext(): NavigationContext {
        // The parent context is optional; when it is absent, the delegating context is built with
        // Optional.absent().
        val parent = intent.getSerializableExtra(AbstractNavigationContext.INTENT_KEY_PARENT)
        return if (parent != null) {
            DelegatingNavigationContext(parent as NavigationContext)
        } else {
            DelegatingNavigationContext(Optional.absent())
        }
    }

    private fun logPageViewIfNeeded() {
        // Logs at most once per page: updateView runs often, but this comparison passes only after
        // the pager's current item changes.
        if (viewPager != null && viewPager!!.currentItem != lastReportedAnalyticsPosition) {
            val fragment = galleryFragmentAdapter.getRegisteredFragment(contentPosition)
            if (fragment != null) {
                if (fragment is VideoPlayerFragment) {
                    AnalyticsManager.getInstance().logPageView(createNavigationContext(), EventContentType.Video,
                            Optional.of(ImmutableMap.of("videoName", fragment.getVideoName())))
                } else if (fragment is ImageDetailFragment) {
                    // Video views also carry the video's name; photo views carry no extra data.
                    AnalyticsManager.getInstance().logPageView(createNavigationContext(), EventContentType.Photo)
                }
            }
            // The position is recorded even when no fragment was registered, so that page is not
            // logged on a later refresh.
            lastReportedAnalyticsPosition = viewPager!!.currentItem
        }
    }

    /**
     * An adapter that instantiates [Fragment]s for presentation in a
     * [.viewPager]
     */
    private inner class GalleryFragmentAdapter
    /**
     * Initializes FragmentAdapter with FragmentList
     * @param fragmentManager the FragmentManager to use.
     * @param mediaContent media to bind to this adapter.
     */
    (fragmentManager: FragmentManager, private val mediaContent: List<MediaContentElement>) : FragmentStatePagerAdapter(fragmentManager) {
        // Holds only fragments the pager currently retains; it is filled in instantiateItem and
        // emptied in destroyItem, so lookups for far-away pages return null.
        private val registeredFragments: SparseArray<Fragment>

        init {
            registeredFragments = SparseArray<Fragment>()
        }

        override fun getCount(): Int {
            return mediaContent.size
        }

        override fun getItem(position: Int): Fragment {
            // True only for the page the gallery opened on, and only on its first creation;
            // rebuilding that page after it is destroyed does not start playback again.
            val startPlaying = contentPosition == position && !tappedMediaPreviouslyLoaded
            if (contentPosition == position && !tappedMediaPreviouslyLoaded) {
                tappedMediaPreviouslyLoaded = true
            }

            val content = mediaContent[position]
            return when (content) {
                is ImageContentElement -> {
                    ImageDetailFragment.newInstance(content.url, false)
                }
                is VideoContentElement -> {
                    VideoPlayerFragment.newInstance(MediaDetailVideoSource(content), startPlaying)
                }
                else -> {
                    // Any element type other than image or video fails immediately when its page
                    // is created.
                    throw ClassCastException("Expected an ImageContentElement or VideoContentElement but found neither")
                }
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The superclass either restores a saved fragment or calls getItem; either way, the
            // result is recorded under its position.
            val fragment = super.instantiateItem(container, position) as Fragment
            registeredFragments.put(position, fragment)
            return fragment
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The fragment is removed from the map before the superclass destroys it, so lookups
            // never return a fragment being torn down.
            registeredFragments.remove(position)
            super.destroyItem(container, position, `object`)
        }

        fun getRegisteredFragment(position: Int): Fragment? {
            return registeredFragments.get(position)
        }

        // An empty collection makes updateView show ERROR instead of HIDDEN.
        fun hasContent(): Boolean {
            return !mediaContent.isEmpty()
        }
    }

    companion object {
        /**
         * Animation constant values
         */
        private const val TRANSLATE_Y_BASE_VALUE = 0f
        /**
         * Milliseconds of color animator time per page. It is large so that fractional scroll
         * offsets still map to distinct play times once converted to a Long.
         */
        private const val COLOR_ANIMATOR_POSITION_MULTIPLIER: Long = 10000000000
        /**
         * Identifies the storage permission request when its result comes back.
         */
        private const val REQUEST_WRITE_EXTERNAL_STORAGE = 1  // The request code
        /**
         * Both keys include the class name so they stay separate from other extras in the intent;
         * createIntent writes them and onCreate reads them.
         */
        private val CONTENT_POSITION_INTENT_KEY = PagingMediaActivity::class.java.name + ".contentPosition"
        private val MEDIA_COLLECTION_SOURCE_INTENT_KEY = PagingMediaActivity::class.java.name + ".mediaCollectionSource"

        /**
         * translationY distances in pixels for the overlay slide-out: the title bar moves up and
         * the caption moves down.
         */
        private const val TRANSLATE_Y_POSITIVE = 300f
        private const val TRANSLATE_Y_NEGATIVE = -300f
        private const val TRANSLATE_Y_DURATION: Long = 500
        /**
         * ARGB colors parsed once and shared by the fixed single-item styling and the per-page
         * color keyframes.
         */
        private val UI_BACKGROUND_LIGHT_COLOR = Color.parseColor("#DD000000")
        private val UI_BACKGROUND_DARK_COLOR = Color.parseColor("#FF000000")
        private val UI_BACKGROUND_VISIBLE_COLOR = Color.parseColor("#DD000000")
        private val UI_BACKGROUND_INVISIBLE_COLOR = Color.parseColor("#00000000")
        private val UI_TEXT_VISIBLE_COLOR = Color.parseColor("#FFFFFF")
        private val UI_TEXT_INVISIBLE_COLOR = Color.parseColor("#00FFFFFF")
        private val SHARE_DISABLED_COLOR = Color.parseColor("#32FFFFFF")

        /**
         * Creates an [Intent] to launch this activity. Sets the values necessary to
         * launch this activity.
         *
         * @param context used to create the intent
         * @param contentPosition the initial media position to display
         * @param mediaCollectionSource the source of the collection of media
         * @param navigationContext the parent navigation context
         *
         * @return the intent
         */
        fun createIntent(
            context: Context,
            contentPosition: Int,
            mediaCollectionSource: MediaCollectionSource,
            navigationContext: Optional<NavigationContext>
        ): Intent {
            // The source is stored as a Serializable extra, matching getSerializable in onCreate;
            // the parent navigation context is added only when one is given.
            val intent = Intent(context, PagingMediaActivity::class.java)
            intent.putExtra(CONTENT_POSITION_INTENT_KEY, contentPosition)
            intent.putExtra(MEDIA_COLLECTION_SOURCE_INTENT_KEY, mediaCollectionSource)
            AbstractNavigationContext.addParentNavigationContextToIntent(intent, navigationContext)
            return intent
        }
    }

}
