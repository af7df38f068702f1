package com.solvalor.barcelona.fragments.f2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One market-data (F2) app to show: its identifier and the context it is started with, such as
 * a symbol and an exchange.
 */
public class F2AppConfig implements Serializable {

    public static final long serialVersionUID = 1L;

    private final String identifier;
    // A HashMap, since the parameters travel in the fragment's arguments and may hold nulls.
    private final HashMap<String, Object> parameters;

    public F2AppConfig(final String identifier, final Map<String, Object> parameters) {
        this.identifier = identifier;
        // Copied, so later changes to the caller's map do not reach this config; a null map
        // throws.
        this.parameters = new HashMap<>(parameters);
    }

    public String getIdentifier() {
        return identifier;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return "F2AppConfig{" + identifier + ", " + parameters + '}';
    }
}
