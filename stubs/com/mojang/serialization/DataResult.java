// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.DataResult: a value or an error message.
package com.mojang.serialization;

import java.util.Optional;

public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    /**
     * An error here carries no partial result, unlike DataFixerUpper, where resultOrPartial can
     * still yield one.
     */
    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    public Optional<R> result() {
        return this.error == null ? Optional.ofNullable(this.value) : Optional.empty();
    }

    public R getOrThrow() {
        if (this.error != null) throw new IllegalStateException(this.error);
        return this.value;
    }

}
