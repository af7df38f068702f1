/*
 * Pairs the models built from one API list response with that response's metadata about the whole
 * list; both are fixed at construction.
 */
package com.solvalor.barcelona.persistence;

import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.Collection;

public class CollectionFactoryResult<ModelType, CollectionMetadata extends Serializable> {

    private final ImmutableList<ModelType> content;
    private final CollectionMetadata metadata;

    public CollectionFactoryResult(ImmutableList<ModelType> content, CollectionMetadata metadata) {
        this.content = content;
        this.metadata = metadata;
    }

    /**
     * The models in the order of the response.
     */
    public Collection<ModelType> getContent() {
        // Returns the ImmutableList itself, so mutating calls on the result throw
        // UnsupportedOperationException.
        return content;
    }

    public CollectionMetadata getMetadata() {
        return metadata;
    }
}
