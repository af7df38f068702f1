package com.solvalor.barcelona.util;

/**
 * The reader's story text size.
 */
public class FontSizeChanger {

    public enum FontSize {
        SMALL(1, "font-small"),
        MEDIUM(2, "font-medium"),
        LARGE(3, "font-large"),
        EXTRA_LARGE(4, "font-extra-large");

        private final int integerSize;
        private final String cssClass;

        FontSize(int integerSize, String cssClass) {
            this.integerSize = integerSize;
            this.cssClass = cssClass;
        }

        public int getIntegerSize() {
            return integerSize;
        }

        /**
         * The class the story templates put on the body text for this size.
         */
        public String getCssClass() {
            return cssClass;
        }
    }
}
