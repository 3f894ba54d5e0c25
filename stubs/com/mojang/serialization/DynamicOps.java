// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.DynamicOps: a format the codecs write to; here each format converts to and from gson JSON.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface DynamicOps<T> {
    T fromJson(JsonElement json);

    JsonElement toJson(T value);
}
