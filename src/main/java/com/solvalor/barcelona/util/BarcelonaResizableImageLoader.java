package com.solvalor.barcelona.util;

import java.net.URI;

/**
 * Loads images through the image service, which resizes them; the service's base URI comes from
 * the app config ("images") and is shared by every loader.
 */
public class BarcelonaResizableImageLoader {

    public static class Configuration {
        // Set from the fetch threads and read from the main thread.
        private volatile URI imageServiceBaseURI;

        public URI getImageServiceBaseURI() {
            return imageServiceBaseURI;
        }

        public void setImageServiceBaseURI(URI imageServiceBaseURI) {
            this.imageServiceBaseURI = imageServiceBaseURI;
        }
    }

    /**
     * Its base URI stays null until the config sets it. Until then resizing loaders fetch images
     * at their own URLs.
     */
    public static final Configuration sharedConfiguration = new Configuration();
}
