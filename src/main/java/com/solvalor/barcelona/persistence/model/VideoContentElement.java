/*
 * Models one video item from the content feed. FROM_JSON_FACTORY accepts only JSON whose "type" is
 * "video" and reads seven optional text fields. It trims the origin id, turns the thumbnail into a
 * RemoteImage, and passes everything to the full constructor. Instances persist through
 * Externalizable as a model version followed by the seven fields, in an order readExternal must
 * mirror. getYoutubeVideoId uses the origin CMS to decide whether the origin id is already a
 * YouTube id, must be looked up through APIManager, or cannot be resolved, and always answers with
 * a future.
 */
package com.solvalor.barcelona.persistence.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.welvotec.library.hybridwebview.HybridWebView;
import com.welvotec.library.hybridwebview.NativeViewOrHtml;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.persistence.AbstractFromJSONFactory;
import com.solvalor.barcelona.persistence.FromJSONFactory;
import com.solvalor.barcelona.requests.APIManager;
import com.solvalor.barcelona.util.DecoratedJsonNode;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.URI;
import java.util.Locale;

public class VideoContentElement implements MediaContentElement, Externalizable {

    /**
     * serialVersionUID identifies the class to Java serialization, while modelVersion is written
     * at the head of every externalized record and checked again by readExternal.
     */
    public static final long serialVersionUID = 300;
    public static final long modelVersion = 1;

    public static final String YOUTUBE_VIDEO_KEY = "youtube";
    public static final String BRIGHTCOVE_VIDEO_KEY = "brightcove";
    public static final String KALTURA_VIDEO_KEY = "kaltura";

    public static final String KALTURA_VIDEO_ID_PREFIX = "ref:";

    /**
     * A missing "type" node yields the "" default through path and asText, so such JSON is
     * reported as not parseable instead of throwing.
     */
    public static boolean canParse(JsonNode json) {
        return json.path("type").asText("").equals("video");
    }

    /**
     * The full constructor or readExternal sets every field; on an instance made with the no-arg
     * constructor they stay null until readExternal runs, which is why equals and hashCode test
     * each field for null.
     */
    private Optional<String> accountId;
    private Optional<String> originId;
    private Optional<String> originCMS;
    private Optional<String> title;
    private Optional<String> description;
    private Optional<RemoteImage> remoteImage;
    private Optional<String> videoSource;

    /**
     * Externalizable needs this public no-arg constructor, since deserialization creates the
     * instance with it and then calls readExternal to fill the fields.
     */
    public VideoContentElement() {
    }

    @Override
    public NativeViewOrHtml makeInjectable(HybridWebView webView) {
        // Always throws, so a video element cannot be sent through the injection path that other
        // elements use.
        throw new UnsupportedOperationException("makeInjectable method should never be called on an VideoContentElement");
    }

    public VideoContentElement(Optional<String> accountId, Optional<String> originId, Optional<String> originCMS, Optional<String> title,
                               Optional<String> description, Optional<RemoteImage> remoteImage, Optional<String> videoSource) {

        this.accountId = accountId;
        this.originId = originId;
        this.originCMS = originCMS;
        this.title = title;
        this.description = description;
        this.remoteImage = remoteImage;
        this.videoSource = videoSource;
    }

    @Override
    public void writeExternal(ObjectOutput oo) throws IOException {
        // The version goes first so readExternal can reject a record before reading any field; the
        // seven writes below must keep the same order as the reads there.
        oo.writeLong(modelVersion);
        oo.writeObject(accountId);
        oo.writeObject(originId);
        oo.writeObject(originCMS);
        oo.writeObject(title);
        oo.writeObject(description);
        oo.writeObject(remoteImage);
        oo.writeObject(videoSource);
    }

    @Override
    public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
        long readVersion = oi.readLong();

        // A record with a version above modelVersion (1) fails with IllegalStateException, while
        // equal or lower versions are read with the current field layout.
        Preconditions.checkState(readVersion <= modelVersion, "Unable to deserialize a newer version of the model");

        // The casts check only that each object is an Optional; because of erasure, a wrong
        // content type surfaces later, when the value is used.
        accountId = (Optional<String>) oi.readObject();
        originId = (Optional<String>)oi.readObject();
        originCMS = (Optional<String>)oi.readObject();
        title = (Optional<String>) oi.readObject();
        description = (Optional<String>)oi.readObject();
        remoteImage = (Optional<RemoteImage>)oi.readObject();
        videoSource = (Optional<String>)oi.readObject();
    }

    public Optional<String> getAccountId() {
        return accountId;
    }

    public Optional<String> getOriginId() {
        return originId;
    }

    public Optional<String> getOriginCMS() {
        return originCMS;
    }

    public Optional<String> getTitle() {
        return title;
    }

    public Optional<String> getDescription() {
        return description;
    }

    public Optional<String> getVideoSource() {
        return videoSource;
    }

    public ListenableFuture<Optional<String>> getYoutubeVideoId() {
        // Starts from a completed future holding absent, which is returned for an absent CMS, an
        // unknown CMS, or a Brightcove/Kaltura element whose origin id is absent or empty.
        ListenableFuture<Optional<String>> videoIDFuture = Futures.immediateFuture(Optional.absent());
        Optional<String> originCMS = this.originCMS;
        Optional<String> originId = this.originId;

        if (originCMS.isPresent()) {
            String originCMSString = originCMS.get();
            if (originCMSString.equalsIgnoreCase(YOUTUBE_VIDEO_KEY)) {
                // For YouTube the origin id is returned as it stands, so an absent origin id gives
                // an absent result here too.
                videoIDFuture = Futures.immediateFuture(originId);
            } else if (originCMSString.equalsIgnoreCase(BRIGHTCOVE_VIDEO_KEY) || originCMSString.equalsIgnoreCase(KALTURA_VIDEO_KEY)) {
                String originIdOrNothing = originId.or("");
                if (!Strings.isNullOrEmpty(originIdOrNothing)) {
                    // The CMS match ignores case, so "Kaltura" qualifies. The fetched string is
                    // wrapped in Optional, and a failed fetch shows up as a failed returned future
                    // rather than an absent value.
                    ListenableFuture<String> fetchResults = APIManager.INSTANCE.fetchYoutubeVideoID(originIdOrNothing);
                    videoIDFuture = Futures.transform(fetchResults, new Function<String, Optional<String>>() {
                        @Override
                        public Optional<String> apply(String s) {
                            return Optional.of(s);
                        }
                    });
                }
            } else {
                Log.d(String.format((Locale) null, "Unable to load a YouTube video ID from an unknown origin cms: %s", originCMSString));
            }
        } else {
            Log.d("Unable to load a YouTube video ID from with an absent origin cms");
        }

        return videoIDFuture;
    }

    @Override
    public Optional<RemoteImage> getRemoteImage() {
        return remoteImage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoContentElement that = (VideoContentElement) o;

        // Fields are compared pairwise in declaration order, with null equal only to null.
        if (accountId != null ? !accountId.equals(that.accountId) : that.accountId != null)
            return false;
        if (originId != null ? !originId.equals(that.originId) : that.originId != null)
            return false;
        if (originCMS != null ? !originCMS.equals(that.originCMS) : that.originCMS != null)
            return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (remoteImage != null ? !remoteImage.equals(that.remoteImage) : that.remoteImage != null)
            return false;
        return videoSource != null ? videoSource.equals(that.videoSource) : that.videoSource == null;

    }

    @Override
    public int hashCode() {
        // Combines the same seven fields as equals with a multiplier of 31 and counts null as 0,
        // so equal objects hash alike.
        int result = accountId != null ? accountId.hashCode() : 0;
        result = 31 * result + (originId != null ? originId.hashCode() : 0);
        result = 31 * result + (originCMS != null ? originCMS.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (remoteImage != null ? remoteImage.hashCode() : 0);
        result = 31 * result + (videoSource != null ? videoSource.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VideoContentElement{" +
                "accountId=" + accountId +
                ", originId=" + originId +
                ", originCMS=" + originCMS +
                ", title=" + title +
                ", description=" + description +
                ", remoteImage=" + remoteImage +
                ", videoSource=" + videoSource +
                '}';
    }

    public static FromJSONFactory<VideoContentElement> FROM_JSON_FACTORY = new AbstractFromJSONFactory<VideoContentElement>() {
        @Override
        public VideoContentElement createFromJSON(JsonNode json) {
            // Non-video JSON fails here with IllegalArgumentException before any field is read.
            Preconditions.checkArgument(VideoContentElement.canParse(json));
            DecoratedJsonNode decoratedJsonNode = DecoratedJsonNode.decorate(json);
            // The feed's "publication_id" is what is stored as accountId.
            final Optional<String> accountId = decoratedJsonNode.path("publication_id").optText();
            final Optional<String> originIdWhitespace = decoratedJsonNode.path("origin_id").optText();
            Optional<String> originId = Optional.absent();
            // Trimming turns " 12345 " into "12345". Whitespace-only input becomes "", which the
            // Brightcove/Kaltura branch of getYoutubeVideoId treats like an absent id.
            if (originIdWhitespace.isPresent()) {
                originId = Optional.of(originIdWhitespace.get().trim());
            }

            final Optional<String> originCMS = decoratedJsonNode.path("origin_cms").optText();
            final Optional<String> title = decoratedJsonNode.path("title").optText();
            final Optional<String> description = decoratedJsonNode.path("description").optText();

            final Optional<String> thumbnail = decoratedJsonNode.path("thumbnail").optText();

            final Optional<String> videoSource = decoratedJsonNode.path("video_source").optText();

            Optional<RemoteImage> remoteImage = Optional.absent();
            // URI.create raises IllegalArgumentException for a malformed thumbnail. Both caught
            // failures are logged and leave remoteImage absent, so a bad thumbnail never stops the
            // element from being built.
            try {
                remoteImage = thumbnail.transform(new Function<String, RemoteImage>() {
                    @Override
                    public RemoteImage apply(String s) {
                        final URI uri = URI.create(s);
                        // The feed supplies only the URI, so the other two RemoteImage fields are
                        // absent.
                        return new RemoteImage(uri, Optional.<String>absent(), Optional.<String>absent());
                    }
                });
            } catch (NullPointerException e) {
                Log.exception(e, "Unable to parse remote image due to a null pointer exception");
            } catch (IllegalArgumentException e) {
                Log.exception(e, "Unable to parse remote image due to an malformed url");
            }

            return new VideoContentElement(accountId, originId, originCMS, title, description, remoteImage, videoSource);
        }
    };
}
