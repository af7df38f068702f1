/*
 * Holds an image URL with its optional caption and credit as a serializable value object whose
 * equality covers all three fields.
 */
package com.solvalor.barcelona.persistence.model;

import com.google.common.base.Optional;

import java.io.Serializable;
import java.net.URI;

/**
 * An image served by the image service, with the caption and credit shown beside it.
 */
public class RemoteImage implements Serializable {

    public static final long serialVersionUID = 1L;

    private final URI url;
    private final Optional<String> caption;
    private final Optional<String> credit;

    public RemoteImage(URI url, Optional<String> caption, Optional<String> credit) {
        this.url = url;
        this.caption = caption;
        this.credit = credit;
    }

    public URI getUrl() {
        return url;
    }

    public Optional<String> getCaption() {
        return caption;
    }

    public Optional<String> getCredit() {
        return credit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RemoteImage that = (RemoteImage) o;
        // Optional.equals compares contents, so two images that differ only in a present versus an
        // absent caption are not equal.
        return url.equals(that.url) && caption.equals(that.caption) && credit.equals(that.credit);
    }

    @Override
    public int hashCode() {
        // For field hashes u, c and r the result is 31*(31*u + c) + r. It uses the same three
        // fields as equals, so equal images hash alike.
        return 31 * (31 * url.hashCode() + caption.hashCode()) + credit.hashCode();
    }

    @Override
    public String toString() {
        return "RemoteImage{" + url + ", caption=" + caption + ", credit=" + credit + '}';
    }
}
