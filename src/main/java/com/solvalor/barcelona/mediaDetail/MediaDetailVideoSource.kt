/*
 * Serves a single video as a one-item media collection source, with no containing content and no
 * sharer; the collection future is already complete when returned.
 */
package com.solvalor.barcelona.mediaDetail

import android.content.Context
import android.graphics.Bitmap

import com.google.common.base.Optional
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.solvalor.barcelona.persistence.model.Content
import com.solvalor.barcelona.persistence.model.MediaContentElement
import com.solvalor.barcelona.persistence.model.VideoContentElement
import com.solvalor.barcelona.sharing.MediaSharer

import java.net.URI

/** Media collection made of a single video, with no containing content and no sharer. */
data class MediaDetailVideoSource(
        val video: VideoContentElement
) : MediaCollectionSource

{

    override fun getContainingContent(): Optional<out Content> {
        return Optional.absent()
    }


    // Resolves at once with a new one-element list, so callers waiting on the future never block
    // and always get this same video.
    override fun getMediaCollection(): ListenableFuture<Collection<MediaContentElement>> = Futures.immediateFuture(arrayListOf<MediaContentElement>(video))

    override fun getSharer(context: Context, position: Int, shareImage: Optional<Bitmap>, shareLink: Optional<URI>): Optional<MediaSharer> = Optional.absent()
}
