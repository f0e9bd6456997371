/*
 * Wraps an immutable JSON array in a builder seeded with its elements, so edits can be collected
 * and turned into a new array by build(). The source array is kept alongside: size, get and
 * mapObjects read from it, while every add, set and remove goes to the inner builder. Reads
 * therefore show the array as it was passed in and never the pending edits. JsonObjectPatchBuilder
 * creates these for nested arrays and builds them into its own result.
 */
package se.pelrabex.web.java.json;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;
import java.util.function.Function;

public class JsonArrayPatchBuilder implements JsonArrayBuilder {

    /**
     * The unchanged source array; indices used by size, get and mapObjects refer to it.
     */
    private final JsonArray rootArray;
    private final JsonArrayBuilder rootArrayBuilder;

    public JsonArrayPatchBuilder(JsonArray array) {
        Objects.requireNonNull(array);
        rootArray = array;
        // Seeded from the source, so a builder with no edits builds an array equal to it.
        rootArrayBuilder = Json.createArrayBuilder(array);
    }

    @Override
    public JsonArray build() {
        return rootArrayBuilder.build();
    }

    /**
     * Gets the size of the original array.
     */
    public int size() {
        // Adds and removes made through this builder do not change this count.
        return rootArray.size();
    }

    /**
     * Gets the original item of the array.
     */
    public JsonValue get(int index) {
        // Returns the element as it was passed in, ignoring any set or remove made since.
        return rootArray.get(index);
    }

    /**
     * Maps all elements in array to a new object.
     */
    public JsonArrayPatchBuilder mapObjects(Function<JsonObject, JsonObjectBuilder> mapper) {
        // Each element is read from the source array and written back at the same index, so it
        // overwrites an earlier set at that index and lands shifted if elements were inserted or
        // removed first. getJsonObject throws ClassCastException for an element that is not an
        // object.
        for (int i = 0 ; i < size() ; i++) {
            rootArrayBuilder.set(i, mapper.apply(rootArray.getJsonObject(i)));
        }
        return this;
    }

    @Override
    public JsonArrayBuilder add(JsonValue jsonValue) {
        rootArrayBuilder.add(jsonValue);
        return this;
    }

    @Override
    public JsonArrayBuilder add(String value) {
        rootArrayBuilder.add(value);
        return this;
    }

    @Override
    public JsonArrayBuilder add(BigDecimal bigDecimal) {
        rootArrayBuilder.add(bigDecimal);
        return this;
    }

    @Override
    public JsonArrayBuilder add(BigInteger bigInteger) {
        rootArrayBuilder.add(bigInteger);
        return this;
    }

    @Override
    public JsonArrayBuilder add(int value) {
        rootArrayBuilder.add(value);
        return this;
    }

    @Override
    public JsonArrayBuilder add(long value) {
        rootArrayBuilder.add(value);
        return this;
    }

    @Override
    public JsonArrayBuilder add(double value) {
        rootArrayBuilder.add(value);
        return this;
    }

    @Override
    public JsonArrayBuilder add(boolean value) {
        rootArrayBuilder.add(value);
        return this;
    }

    @Override
    public JsonArrayBuilder addNull() {
        rootArrayBuilder.addNull();
        return this;
    }

    @Override
    public JsonArrayBuilder add(JsonObjectBuilder jsonObjectBuilder) {
        rootArrayBuilder.add(jsonObjectBuilder);
        return this;
    }

    @Override
    public JsonArrayBuilder add(JsonArrayBuilder jsonArrayBuilder) {
        rootArrayBuilder.add(jsonArrayBuilder);
        return this;
    }

    @Override
    public JsonArrayBuilder addAll(JsonArrayBuilder builder) {
        // Appends the other builder's current elements after the existing ones.
        rootArrayBuilder.addAll(builder);
        return this;
    }

    @Override
    public JsonArrayBuilder add(int index, JsonValue value) {
        // The index variants insert at that position and shift later elements right; under the
        // JsonArrayBuilder contract, an index above the builder's current size throws
        // IndexOutOfBoundsException.
        rootArrayBuilder.add(index, value);
        return this;
    }

    @Override
    public JsonArrayBuilder add(int index, String value) {
        rootArrayBuilder.add(index, value);
        return this;
    }

    @Override
    public JsonArrayBuilder add(int index, BigDecimal value) {
        rootArrayBuilder.add(index, value);
        return this;
    }

    @Override
    public JsonArrayBuilder add(int index, BigInteger value) {
        rootArrayBuilder.add(index, value);
        return this;
    }

    @Override
    public JsonArrayBuilder add(int index, int value) {
        rootArrayBuilder.add(index, value);
        return this;
    }

    @Override
    public JsonArrayBuilder add(int index, long value) {
        rootArrayBuilder.add(index, value);
        return this;
    }

    @Override
    public JsonArrayBuilder add(int index, double value) {
        rootArrayBuilder.add(index, value);
        return this;
    }

    @Override
    public JsonArrayBuilder add(int index, boolean value) {
        rootArrayBuilder.add(index, value);
        return this;
    }

    @Override
    public JsonArrayBuilder addNull(int index) {
        rootArrayBuilder.addNull(index);
        return this;
    }

    @Override
    public JsonArrayBuilder add(int index, JsonObjectBuilder builder) {
        rootArrayBuilder.add(index, builder);
        return this;
    }

    @Override
    public JsonArrayBuilder add(int index, JsonArrayBuilder builder) {
        rootArrayBuilder.add(index, builder);
        return this;
    }

    @Override
    public JsonArrayBuilder set(int index, JsonValue value) {
        // set replaces the element in place without shifting, so the index must be below the
        // builder's current size.
        rootArrayBuilder.set(index, value);
        return this;
    }

    @Override
    public JsonArrayBuilder set(int index, String value) {
        rootArrayBuilder.set(index, value);
        return this;
    }

    @Override
    public JsonArrayBuilder set(int index, BigDecimal value) {
        rootArrayBuilder.set(index, value);
        return this;
    }

    @Override
    public JsonArrayBuilder set(int index, BigInteger value) {
        rootArrayBuilder.set(index, value);
        return this;
    }

    @Override
    public JsonArrayBuilder set(int index, int value) {
        rootArrayBuilder.set(index, value);
        return this;
    }

    @Override
    public JsonArrayBuilder set(int index, long value) {
        rootArrayBuilder.set(index, value);
        return this;
    }

    @Override
    public JsonArrayBuilder set(int index, double value) {
        rootArrayBuilder.set(index, value);
        return this;
    }

    @Override
    public JsonArrayBuilder set(int index, boolean value) {
        rootArrayBuilder.set(index, value);
        return this;
    }

    @Override
    public JsonArrayBuilder setNull(int index) {
        rootArrayBuilder.setNull(index);
        return this;
    }

    @Override
    public JsonArrayBuilder set(int index, JsonObjectBuilder builder) {
        rootArrayBuilder.set(index, builder);
        return this;
    }

    @Override
    public JsonArrayBuilder set(int index, JsonArrayBuilder builder) {
        rootArrayBuilder.set(index, builder);
        return this;
    }

    @Override
    public JsonArrayBuilder remove(int index) {
        // Removal shifts later elements left, so source indices stop matching positions in the
        // builder.
        rootArrayBuilder.remove(index);
        return this;
    }

}
