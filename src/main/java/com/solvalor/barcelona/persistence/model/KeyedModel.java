package com.solvalor.barcelona.persistence.model;

import java.io.Serializable;

/**
 * A model stored in the database under its own key.
 */
public interface KeyedModel extends Serializable {
    /**
     * Content returns its API id here.
     */
    String getKey();
}
