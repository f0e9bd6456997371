/*
 * Static helpers that create the JSON patch builders and serialize JSON with pretty printing, plus
 * a runnable demo that patches a nested object.
 */
package se.pelrabex.web.java.json;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonStructure;
import jakarta.json.JsonWriter;
import jakarta.json.JsonWriterFactory;
import jakarta.json.stream.JsonGenerator;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class JsonUtils {

    public static JsonObjectPatchBuilder createObjectPatchBuilder(JsonObject object) {
        return new JsonObjectPatchBuilder(object);
    }

    public static JsonArrayPatchBuilder createArrayPatchBuilder(JsonArray array) {
        return new JsonArrayPatchBuilder(array);
    }

    public static String stringify(JsonStructure json) {
        StringWriter sw = new StringWriter();
        Map<String, Object> properties = new HashMap<>(1);
        // The PRETTY_PRINTING key makes the factory's writers produce indented, multi-line output.
        properties.put(JsonGenerator.PRETTY_PRINTING, true);
        JsonWriterFactory writerFactory = Json.createWriterFactory(properties);
        JsonWriter jsonWriter = writerFactory.createWriter(sw);
        jsonWriter.write(json);
        return sw.toString();
    }

    /**
     * Demo: updates a top-level key and a child key, adds a key two levels down and maps each
     * array item to carry a derived field, so {id: 15} gains "derived-item": "foo-15".
     */
    public static void main(String[] args) {
        JsonObject test = Json.createObjectBuilder()
                .add("key-1", "test")
                .add("key-2", Json.createObjectBuilder().add("key-2.1", "foo").add("key-2.2", Json.createObjectBuilder().add("key-2.2.1", "bar")))
                .add("key-3", Json.createArrayBuilder().add(Json.createObjectBuilder().add("id", 15)).add(Json.createObjectBuilder().add("id", 23)))
                .build();

        System.out.println("Before patch:");
        System.out.println(JsonUtils.stringify(test));

        System.out.println("\nPatching object...");

        JsonObjectPatchBuilder patch = JsonUtils.createObjectPatchBuilder(test);
        patch.add("key-1", "test-updated");
        patch.object("key-2").ifPresent(obj -> obj.add("key-2.1", "foo-updated"));
        patch.object("key-2", "key-2.2").ifPresent(obj -> obj.add("key-2.2.2", "banan"));
        // Each new object starts from the original item, so its existing fields stay and one field
        // is added.
        patch.array("key-3").ifPresent(arr -> arr.mapObjects(item -> Json.createObjectBuilder(item).add("derived-item", "foo-" + item.getInt("id"))));

        System.out.println("\nAfter patch:");
        // Child builders opened by object() and array() are written into the result only here, by
        // build().
        System.out.println(JsonUtils.stringify(patch.build()));
    }

}
