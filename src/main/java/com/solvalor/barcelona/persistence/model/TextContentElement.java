/*
 * Models one text element of a story's content: an HTML string that makeInjectable hands as it is
 * to a NativeViewOrHtml for the hybrid web view. canParse picks out text elements by their "type"
 * field. FROM_JSON_FACTORY checks canParse before it reads the "content" field, so JSON of another
 * type throws IllegalArgumentException instead of becoming an element.
 */
package com.solvalor.barcelona.persistence.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Preconditions;
import com.welvotec.library.hybridwebview.HybridWebView;
import com.welvotec.library.hybridwebview.NativeViewOrHtml;
import com.solvalor.barcelona.persistence.AbstractFromJSONFactory;
import com.solvalor.barcelona.persistence.FromJSONFactory;
import com.solvalor.barcelona.util.DecoratedJsonNode;

/**
 * A piece of the story's HTML, such as a paragraph.
 */
public class TextContentElement implements ContentElement {

    public static final long serialVersionUID = 1L;

    /**
     * True only when "type" reads exactly "text"; a missing "type" falls back to "" and so gives
     * false.
     */
    public static boolean canParse(JsonNode json) {
        return json.path("type").asText("").equals("text");
    }

    private final String content;

    public TextContentElement(String content) {
        this.content = content;
    }

    /**
     * @return the element's HTML
     */
    public String getContent() {
        return content;
    }

    /**
     * The web view is not consulted, so every text element is wrapped from its content string
     * alone.
     */
    @Override
    public NativeViewOrHtml makeInjectable(HybridWebView webView) {
        return new NativeViewOrHtml(content);
    }

    @Override
    public String toString() {
        return "TextContentElement{" + content + '}';
    }

    public static FromJSONFactory<TextContentElement> FROM_JSON_FACTORY = new AbstractFromJSONFactory<TextContentElement>() {
        @Override
        public TextContentElement createFromJSON(JsonNode json) {
            // Runs before the content is read, so an element of another type throws
            // IllegalArgumentException instead of being read as text.
            Preconditions.checkArgument(TextContentElement.canParse(json));
            return new TextContentElement(DecoratedJsonNode.decorate(json).path("content").asTextOrThrow());
        }
    };
}
