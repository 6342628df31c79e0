// Stand-in for Atlassian UPM's API (not served): only the members this plug-in calls.
package com.atlassian.upm.api.util;

import java.util.NoSuchElementException;
import java.util.Objects;

public abstract class Option<T> {
    private Option() {
    }

    public abstract boolean isDefined();

    public abstract T get();

    public static <T> Option<T> some(T value) {
        Objects.requireNonNull(value, "value");
        return new Option<>() {
            public boolean isDefined() {
                return true;
            }

            public T get() {
                return value;
            }
        };
    }

    public static <T> Option<T> none() {
        return new Option<>() {
            public boolean isDefined() {
                return false;
            }

            public T get() {
                throw new NoSuchElementException("none");
            }
        };
    }
}
