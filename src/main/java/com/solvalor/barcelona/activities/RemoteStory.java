/*
 * An immutable value carried between screens as a Serializable extra; the key type tells readers
 * whether remoteStoryKey holds an id or a URL.
 */
package com.solvalor.barcelona.activities;

import java.io.Serializable;

/**
 * A story to fetch from the API, named by its id or by its web URL.
 */
public class RemoteStory implements Serializable {
    /**
     * Fixed, so serialized instances still read back after compatible changes to the class.
     */
    public static final long serialVersionUID = 1L;

    public enum RemoteStoryKeyType {
        ID,
        URL
    }

    private final String remoteStoryKey;
    private final RemoteStoryKeyType remoteStoryKeyType;
    /**
     * Boxed from the primitive constructor argument, so it is never null for objects built here.
     */
    public final Boolean isPushNotification;

    public RemoteStory(String remoteStoryKey, RemoteStoryKeyType remoteStoryKeyType, boolean isPushNotification) {
        this.remoteStoryKey = remoteStoryKey;
        this.remoteStoryKeyType = remoteStoryKeyType;
        this.isPushNotification = isPushNotification;
    }

    public String getRemoteStoryKey() {
        return remoteStoryKey;
    }

    public RemoteStoryKeyType getRemoteStoryKeyType() {
        return remoteStoryKeyType;
    }
}
