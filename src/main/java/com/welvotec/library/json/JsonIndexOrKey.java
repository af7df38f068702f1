/*
 * Holds either a non-negative index or a string key. The index defaults to -1, so an instance
 * built from a key reports no index, and one built from an index has a null key.
 */
package com.welvotec.library.json;

class JsonIndexOrKey {

    private int index = -1;
    private String key;

    public JsonIndexOrKey(int index) {
        this.index = index;
    }

    public JsonIndexOrKey(String key) {
        this.key = key;
    }

    boolean hasKey() {
        return key != null;
    }

    boolean hasIndex() {
        return index >= 0;
    }

    String getKey() {
        return key;
    }

    int getIndex() {
        return index;
    }
}
