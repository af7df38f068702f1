/*
 * Shows the first video of a media collection in an embedded YouTube player inside a paging media
 * screen, and reports progress through a status view coordinator. onViewCreated reads the media
 * source and autoplay flag from the arguments or the saved state and calls loadVideo. loadVideo
 * resolves a video ID and passes it to initializeYouTubePlayer, which fetches the API key and
 * starts the player; the player callbacks then cue, play and report the video. updateView derives
 * the status from videoLoading and videoDidLoad, and the playback callbacks use mediaPlaying to
 * toggle the activity's media UI.
 */
package com.solvalor.barcelona.fragments

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX
import com.welvotec.library.logging.Log
import com.solvalor.barcelona.BarcelonaApplication
import com.solvalor.barcelona.R
import com.solvalor.barcelona.StatusView
import com.solvalor.barcelona.StatusViewCoordinator
import com.solvalor.barcelona.activities.PagingMediaActivity
import com.solvalor.barcelona.activities.PagingMediaFragment
import com.solvalor.barcelona.mediaDetail.MediaCollectionSource
import com.solvalor.barcelona.persistence.model.VideoContentElement
import com.solvalor.barcelona.requests.APIManager
import com.solvalor.barcelona.tweaks.BarcelonaTweaks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.guava.await

class VideoPlayerFragment : YouTubePlayerSupportFragmentX(),
		YouTubePlayer.OnInitializedListener,
		YouTubePlayer.PlaybackEventListener,
		YouTubePlayer.PlayerStateChangeListener,
		PagingMediaFragment
{
		private lateinit var youTubeApiKey: String
		// The autoplay flag. newInstance defaults it to false, but a missing argument or saved
		// entry makes it true.
		private var shouldPlayVideoOnLoad = true
		private var pagingMediaActivity: PagingMediaActivity? = null
		private var youTubePlayer: YouTubePlayer? = null
		private var youTubeVideoID: String? = null
		private var videoMediaSource: MediaCollectionSource? = null
		// Read by updateView together with videoLoading. Loading takes precedence over loaded, and
		// when neither is set the status is ERROR.
		private var videoDidLoad: Boolean = false
		private var videoLoading: Boolean = false
		private var statusViewCoordinator: StatusViewCoordinator?= null
		// Holds the last computed status so that a coordinator attached after loading began still
		// receives it in setStatusViewCoordinator.
		private var statusViewStatus: StatusView.Status? = null
		// Lets didTapMedia fire only when playback changes state, not on every repeated callback.
		private var mediaPlaying = false
		private var videoTitle: String? = null

		private val ERROR_DIALOG_REQUEST_CODE = 1984

		companion object {
      private val videoMediaSourceExtraKey = VideoPlayerFragment::class.java.name + "videoMediaSource"
      private val shouldPlayVideoOnLoadExtraKey = VideoPlayerFragment::class.java.name + "shouldPlayVideoOnLoad"

			private val videoMediaSourceInstanceStateKey = VideoPlayerFragment::class.java.name + "videoMediaSourceInstanceState"
			private val shouldPlayVideoOnLoadInstanceStateKey = VideoPlayerFragment::class.java.name + "shouldPlayVideoOnLoadInstanceState"

			/**
			 * putSerializable requires the source to be Serializable.
			 */
			fun newInstance(videoMediaSource: MediaCollectionSource, shouldPlayVideoOnLoad: Boolean = false): VideoPlayerFragment {
				val arguments = Bundle()
				arguments.putSerializable(videoMediaSourceExtraKey, videoMediaSource)
				arguments.putBoolean(shouldPlayVideoOnLoadExtraKey, shouldPlayVideoOnLoad)
				val videoPlayerFragment = VideoPlayerFragment()
				videoPlayerFragment.arguments = arguments
				return videoPlayerFragment
			}
		}

		override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View {
			(activity as? PagingMediaActivity)?.let {
				pagingMediaActivity = it
			}

			// The base fragment's view is required, so a null view throws here.
			return super.onCreateView(layoutInflater, container, bundle) ?: throw NullPointerException()
		}

		override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
			super.onViewCreated(view, savedInstanceState)
			// A first creation reads the arguments, while a recreation reads the keys written in
			// onSaveInstanceState. Both paths fall back to the same defaults.
			if (savedInstanceState == null) {
				videoMediaSource = if (arguments!!.containsKey(videoMediaSourceExtraKey)) {
					arguments?.getSerializable(videoMediaSourceExtraKey) as MediaCollectionSource
				} else {
					null
				}

				shouldPlayVideoOnLoad = if (arguments!!.containsKey(shouldPlayVideoOnLoadExtraKey)) {
					arguments?.getBoolean(shouldPlayVideoOnLoadExtraKey) ?: throw NullPointerException()
				} else {
					true
				}
			} else {
				videoMediaSource = if (savedInstanceState.containsKey(videoMediaSourceInstanceStateKey)) {
					savedInstanceState.getSerializable(videoMediaSourceInstanceStateKey) as MediaCollectionSource
				} else {
					null
				}

				shouldPlayVideoOnLoad = if (savedInstanceState.containsKey(shouldPlayVideoOnLoadInstanceStateKey)) savedInstanceState.getBoolean(shouldPlayVideoOnLoadInstanceStateKey) else true
			}

			// Loading restarts on every view creation, including after recreation.
			loadVideo()
		}

		override fun onDestroyView() {
			youTubePlayer?.release()

			super.onDestroyView()
		}

		override fun onSaveInstanceState(bundle: Bundle) {
			super.onSaveInstanceState(bundle)

			// Stores exactly what onViewCreated restores after recreation.
			bundle.putSerializable(videoMediaSourceInstanceStateKey, videoMediaSource)

			bundle.putBoolean(shouldPlayVideoOnLoadInstanceStateKey, shouldPlayVideoOnLoad)
		}

		private fun loadVideo()
		{
			// LOADING is shown before any asynchronous work starts.
			videoLoading = true
			updateView()

			// When tweaks are enabled and the inject preference is on, a fixed video ID from
			// resources replaces the media source lookup.
			if (BarcelonaTweaks.areTweaksEnabled() && PreferenceManager.getDefaultSharedPreferences(BarcelonaApplication.getApplication()).getBoolean(getString(R.string.barcelona_tweak_inject_youTube_video), false)) {
				initializeYouTubePlayer(getString(R.string.barcelona_tweak_inject_youTube_video_id))
			}
			else {
				// Without a media source nothing further runs, so the status stays LOADING.
				videoMediaSource?.let { videoMediaSource ->
					GlobalScope.async(Dispatchers.Main)
					{
						try {
							val collections = videoMediaSource.mediaCollection.await()
							// Only the first element is used. An empty collection makes first()
							// throw, which ends in the error state below. A first element that is
							// not a VideoContentElement leaves the status at LOADING.
							val videoContentElement = collections.first() as? VideoContentElement
							if (videoContentElement != null)
							{
								// An absent Guava Optional becomes null, and
								// onInitializationSuccess then shows the error state.
								val videoId = videoContentElement.youtubeVideoId.await().orNull()
								videoTitle = videoContentElement.title.or("")
								initializeYouTubePlayer(videoId)
							}

						}
						catch (throwable: Throwable) {
							Log.e("Unable to retrieve a YouTube ID")
							showVideoErrorState()
						}
					}
				}
			}
		}

		fun initializeYouTubePlayer(youTubeVideoID: String?) {
			// Stored before initialization so that onInitializationSuccess can cue it and
			// getYouTubeLink can return it.
			this.youTubeVideoID = youTubeVideoID

			GlobalScope.async(Dispatchers.Main) {
				// The API key comes from the app config. If the "youtube-api-key" entry is
				// missing, or the config cannot be had, the player is never initialized and the
				// error state is shown.
				try {
					APIManager.fetchAppConfigIfNecessaryOrForced(false).keys.get("youtube-api-key")?.let{
						youTubeApiKey = it as String
						initialize(youTubeApiKey, this@VideoPlayerFragment)
					}?:showVideoErrorState()
				}
				catch (throwable: Throwable) {
					showVideoErrorState()
				}
			}
		}

		// Clearing both flags makes updateView choose ERROR.
		fun showVideoErrorState() {
			videoLoading = false
			videoDidLoad = false
			updateView()
		}

		fun pausePlayback() {
			youTubePlayer?.let {
				if(it.isPlaying()) {
					it.pause()
				}
			}
		}

		private fun updateView() {
			// For example, loading with loaded gives LOADING, loaded alone gives HIDDEN, and
			// neither gives ERROR.
			statusViewStatus = when {
				videoLoading -> StatusView.Status.LOADING
				videoDidLoad -> StatusView.Status.HIDDEN
				else -> StatusView.Status.ERROR
			}

			statusViewCoordinator?.setStatusViewStatus(statusViewStatus)
		}

		override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, restored: Boolean) {
			youTubePlayer = player
			// Registers these listeners so the playback and state callbacks below reach this
			// fragment.
			youTubePlayer?.setPlaybackEventListener(this)
			youTubePlayer?.setPlayerStateChangeListener(this)

			// A restored player keeps its own state, so it is not cued again.
			if (!restored) {
				val videoId = this.youTubeVideoID
				if (videoId != null && videoId.isNotEmpty()) {
					// cueVideo loads the video without starting it. onLoading and onLoaded follow,
					// and there the autoplay flag decides whether to play.
					player.cueVideo(videoId)
				}
				else {
					videoLoading = false
					videoDidLoad = false
					updateView()
				}
			}
		}

		override fun onInitializationFailure(provider: YouTubePlayer.Provider, initializationResult: YouTubeInitializationResult) {
			youTubePlayer = null
			// Only these three service problems show the dialog supplied by the result. Every
			// failure ends in the error state.
			when (initializationResult) {
				YouTubeInitializationResult.SERVICE_MISSING,
				YouTubeInitializationResult.SERVICE_VERSION_UPDATE_REQUIRED,
				YouTubeInitializationResult.SERVICE_DISABLED
				-> {
					initializationResult.getErrorDialog(pagingMediaActivity, ERROR_DIALOG_REQUEST_CODE).show()
				}
				else -> {}
			}
			showVideoErrorState()
		}

		override fun onAdStarted() {
		}

		override fun onBuffering(buffering: Boolean) {
		}

		// When playback stops after playing, the media UI is brought back if it is hidden.
		override fun onPaused() {
			if (mediaPlaying)
			{
				pagingMediaActivity?.let {
					if (!it.isMediaUIOnScreen()) {
						it.didTapMedia()
					}
				}
			}
			mediaPlaying = false
		}

		// When playback starts, the media UI is hidden if it is on screen. mediaPlaying is set
		// only when a paging activity is present.
		override fun onPlaying() {
			if (!mediaPlaying)
			{
				pagingMediaActivity?.let {
					if (it.isMediaUIOnScreen()) {
						it.didTapMedia()
					}

					mediaPlaying = true
				}
			}
		}

		override fun onStopped() {
			mediaPlaying = false
		}

		override fun onSeekTo(positionMillis: Int) {
		}

		// Behaves like onPlaying, but sets mediaPlaying even without a paging activity.
		override fun onVideoStarted() {
			if (!mediaPlaying)
			{
				pagingMediaActivity?.let {
					if (it.isMediaUIOnScreen()) {
						it.didTapMedia()
					}
				}
			}
			mediaPlaying = true
		}

		override fun onVideoEnded() {
		}

		// Loading another video switches the status back to LOADING.
		override fun onLoading() {
			videoLoading = true
			updateView()
		}

		// Playback is started before the activity is told the media loaded, and the flags then
		// switch the status to HIDDEN.
		override fun onLoaded(videoId: String?) {
			if (shouldPlayVideoOnLoad) {
				youTubePlayer?.play()
			}

			pagingMediaActivity?.fragmentMediaLoaded(this)

			videoLoading = false
			videoDidLoad = true

			updateView()
		}

		override fun mediaDidLoad(): Boolean {
			return videoDidLoad
		}

		override fun onError(error: YouTubePlayer.ErrorReason?) {
			// Playback stopped by an overlay is resumed instead of being reported as an error
			if (error == YouTubePlayer.ErrorReason.UNAUTHORIZED_OVERLAY) {
				youTubePlayer?.play()
			}
			else {
				showVideoErrorState()
			}
		}

		// The reload listener runs a fresh loadVideo. Passing the stored status brings a newly
		// attached coordinator up to date.
		override fun setStatusViewCoordinator(statusViewCoordinator: StatusViewCoordinator?) {
			this.statusViewCoordinator = statusViewCoordinator

			statusViewCoordinator?.let {
				it.setReloadListener(object : StatusView.ReloadListener {
					override fun requestReload() {
							loadVideo()
					}
				})

				it.setErrorMessage(getString(R.string.video_load_error))

				it.setStatusViewStatus(statusViewStatus)
			}
		}

		// Returns the bare video ID rather than a URL, and treats an empty ID as none.
		fun getYouTubeLink(): String? {
			val videoId = youTubeVideoID ?: return null
			return if (videoId.isEmpty()) null else videoId
		}

		// Returns an empty string when no title has been resolved.
		fun getVideoName() : String {
			return videoTitle?:""
		}
	}
