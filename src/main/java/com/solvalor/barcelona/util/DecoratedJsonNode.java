package com.solvalor.barcelona.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Optional;

/**
 * Wraps a Jackson node with the reads the JSON factories make: optional text, and text that must
 * be there.
 */
public class DecoratedJsonNode {

    public static DecoratedJsonNode decorate(JsonNode node) {
        // The root has no location; path() adds "/name" per step. For example,
        // path("images").path("base") reports "/images/base".
        return new DecoratedJsonNode(node, "");
    }

    private final JsonNode node;
    // The field names leading here, for error messages.
    private final String location;

    private DecoratedJsonNode(JsonNode node, String location) {
        this.node = node;
        this.location = location;
    }

    /**
     * Never null: a missing field gives a decorated missing node.
     */
    public DecoratedJsonNode path(String fieldName) {
        return new DecoratedJsonNode(node.path(fieldName), location + "/" + fieldName);
    }

    /**
     * The text of a value node (a number gives its digits); absent for a missing, null, array or
     * object node. Empty and blank strings are returned as they are.
     */
    public Optional<String> optText() {
        if (node.isValueNode() && !node.isNull()) {
            // A boolean gives "true" or "false"; a number gives its digits.
            return Optional.of(node.asText());
        }
        return Optional.absent();
    }

    /**
     * @throws IllegalArgumentException when {@link #optText()} would be absent
     */
    public String asTextOrThrow() {
        Optional<String> text = optText();
        if (!text.isPresent()) {
            // A missing field reads "nothing"; otherwise the node found is printed.
            throw new IllegalArgumentException("Expected a text value at " + location + ", found: " + (node.isMissingNode() ? "nothing" : node));
        }
        return text.get();
    }
}
