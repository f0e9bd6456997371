/*
 * Collects changes to an immutable JSON object, including changes inside nested objects and
 * arrays, and produces a patched copy on build(). Direct add and remove calls go to a builder
 * seeded from the source object. object() and array() walk a key path and return child patch
 * builders that are cached and created on first visit. build() first builds each cached child and
 * writes it back under its key, so a child's result replaces any direct add to the same key, and
 * then builds the whole object.
 */
package se.pelrabex.web.java.json;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class JsonObjectPatchBuilder implements JsonObjectBuilder {

    private final JsonObject rootObject;
    private final JsonObjectBuilder rootObjectBuilder;
    /**
     * One child builder per key, reused on later visits so that edits made through separate
     * object() calls add up.
     */
    private Map<String, JsonObjectPatchBuilder> patchedObjects = new HashMap<>();
    private Map<String, JsonArrayPatchBuilder> patchedArrays = new HashMap<>();

    public JsonObjectPatchBuilder(JsonObject object) {
        Objects.requireNonNull(object);
        rootObject = object;
        rootObjectBuilder = Json.createObjectBuilder(object);
    }

    @Override
    public JsonObject build() {
        // Every visited child is written back even if it was never edited, which reproduces its
        // original value; a key removed with remove() reappears here if a child builder was opened
        // for it.
        patchedObjects.entrySet().forEach(entry -> rootObjectBuilder.add(entry.getKey(), entry.getValue().build()));
        patchedArrays.entrySet().forEach(entry -> rootObjectBuilder.add(entry.getKey(), entry.getValue().build()));
        return rootObjectBuilder.build();
    }

    public Optional<JsonObjectPatchBuilder> object(String... path) {
        if (path.length == 0) {
            return Optional.of(this);
        }
        Optional<JsonObjectPatchBuilder> next = optionalObject(path[0]);
        if (next.isEmpty()) {
            return Optional.empty();
        }
        // Example: object("a", "b") opens the child at "a" and then asks that child for "b"; a
        // missing key at any depth returns empty.
        return next.get().object(Arrays.copyOfRange(path, 1, path.length));
    }

    public Optional<JsonArrayPatchBuilder> array(String... path) {
        if (path.length == 0) {
            // Unlike object(), an empty path yields empty, because the object itself is not an
            // array.
            return Optional.empty();
        }
        if (path.length == 1) {
            return optionalArray(path[0]);
        }
        Optional<JsonObjectPatchBuilder> next = optionalObject(path[0]);
        if (next.isEmpty()) {
            return Optional.empty();
        }
        return next.get().array(Arrays.copyOfRange(path, 1, path.length));
    }

    private Optional<JsonObjectPatchBuilder> optionalObject(String key) {
        if (!rootObject.containsKey(key)) {
            return Optional.empty();
        }
        // Only the key's presence is checked, so a key holding a non-object value makes
        // getJsonObject throw ClassCastException.
        JsonObjectPatchBuilder patchBuilder = patchedObjects.computeIfAbsent(key, k -> new JsonObjectPatchBuilder(rootObject.getJsonObject(key)));
        return Optional.of(patchBuilder);
    }

    private Optional<JsonArrayPatchBuilder> optionalArray(String key) {
        if (!rootObject.containsKey(key)) {
            return Optional.empty();
        }
        JsonArrayPatchBuilder patchBuilder = patchedArrays.computeIfAbsent(key, k -> new JsonArrayPatchBuilder(rootObject.getJsonArray(key)));
        return Optional.of(patchBuilder);
    }

    @Override
    public JsonObjectBuilder add(String name, JsonValue jsonValue) {
        // These overrides pass each JsonObjectBuilder call to the root builder and return this.
        rootObjectBuilder.add(name, jsonValue);
        return this;
    }

    @Override
    public JsonObjectBuilder add(String name, String value) {
        rootObjectBuilder.add(name, value);
        return this;
    }

    @Override
    public JsonObjectBuilder add(String name, BigInteger bigInteger) {
        rootObjectBuilder.add(name, bigInteger);
        return this;
    }

    @Override
    public JsonObjectBuilder add(String name, BigDecimal bigDecimal) {
        rootObjectBuilder.add(name, bigDecimal);
        return this;
    }

    @Override
    public JsonObjectBuilder add(String name, int value) {
        rootObjectBuilder.add(name, value);
        return this;
    }

    @Override
    public JsonObjectBuilder add(String name, long value) {
        rootObjectBuilder.add(name, value);
        return this;
    }

    @Override
    public JsonObjectBuilder add(String name, double value) {
        rootObjectBuilder.add(name, value);
        return this;
    }

    @Override
    public JsonObjectBuilder add(String name, boolean value) {
        rootObjectBuilder.add(name, value);
        return this;
    }

    @Override
    public JsonObjectBuilder addNull(String name) {
        rootObjectBuilder.addNull(name);
        return this;
    }

    @Override
    public JsonObjectBuilder add(String name, JsonObjectBuilder jsonObjectBuilder) {
        rootObjectBuilder.add(name, jsonObjectBuilder);
        return this;
    }

    @Override
    public JsonObjectBuilder add(String name, JsonArrayBuilder jsonArrayBuilder) {
        rootObjectBuilder.add(name, jsonArrayBuilder);
        return this;
    }

    @Override
    public JsonObjectBuilder addAll(JsonObjectBuilder builder) {
        rootObjectBuilder.addAll(builder);
        return this;
    }

    @Override
    public JsonObjectBuilder remove(String name) {
        // Removes the key only from the root builder; see build() for keys that also have a child
        // builder.
        rootObjectBuilder.remove(name);
        return this;
    }

}
