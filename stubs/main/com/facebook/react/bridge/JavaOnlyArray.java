/*
 * Stand-in for React Native's JavaOnlyArray: the bridge array kept in a plain Java list, with no
 * native side. Numbers are read as JS reads them, so an int argument may arrive as a double.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JavaOnlyArray implements WritableArray {

    private final List<Object> values;

    public static JavaOnlyArray of(Object... values) {
        return new JavaOnlyArray(new ArrayList<>(Arrays.asList(values)));
    }

    public JavaOnlyArray() {
        this(new ArrayList<>());
    }

    private JavaOnlyArray(List<Object> values) {
        this.values = values;
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public boolean getBoolean(int index) {
        return get(index, Boolean.class);
    }

    @Override
    public double getDouble(int index) {
        return get(index, Number.class).doubleValue();
    }

    @Override
    public int getInt(int index) {
        return get(index, Number.class).intValue();
    }

    @Override
    public String getString(int index) {
        return get(index, String.class);
    }

    @Override
    public ReadableArray getArray(int index) {
        return get(index, ReadableArray.class);
    }

    @Override
    public ReadableMap getMap(int index) {
        return get(index, ReadableMap.class);
    }

    @Override
    public void pushInt(int value) {
        values.add(value);
    }

    @Override
    public void pushString(String value) {
        values.add(value);
    }

    @Override
    public void pushMap(ReadableMap map) {
        values.add(map);
    }

    // A value of another type fails as the native array does: with an exception naming the index
    private <T> T get(int index, Class<T> type) {
        Object value = values.get(index);
        if (value != null && !type.isInstance(value)) {
            throw new ClassCastException("Value at index " + index + " is not a " + type.getSimpleName() + ": " + value);
        }
        return type.cast(value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
