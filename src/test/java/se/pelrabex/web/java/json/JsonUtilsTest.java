/*
 * Drives the JsonUtils patch builders against one nested fixture: an object patch that edits
 * top-level keys and hands out builders for nested objects and arrays by key path, whose edits
 * build() merges into the result; an array patch that edits by index; stringify's pretty text; and
 * the demo in main. JUnit makes a new instance for every test, so each gets the fixture freshly
 * parsed and starts its patch from the same original.
 */
package se.pelrabex.web.java.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class JsonUtilsTest {

    private static JsonObject read(String json) {
        // Single quotes are turned into double quotes so fixtures can be written without escaping;
        // this means no fixture string may contain an apostrophe.
        return Json.createReader(new StringReader(json.replace('\'', '"'))).readObject();
    }

    private final JsonObject original = read(
            "{'name':'x','gone':1,'a':{'v':1,'b':{'w':2},'list':[1]},'items':[{'id':1},{'id':2}]}");

    @Test
    void objectPatchAddsReplacesAndRemovesTopLevelKeys() {
        JsonObjectPatchBuilder patch = JsonUtils.createObjectPatchBuilder(original);
        // "name" already exists and is replaced, "new" is added and "gone" is removed.
        patch.add("name", "y").add("new", true).remove("gone");

        JsonObject result = patch.build();

        assertEquals("y", result.getString("name"));
        assertTrue(result.getBoolean("new"));
        assertFalse(result.containsKey("gone"));
        // A nested value the patch never touched must come through equal.
        assertEquals(original.get("a"), result.get("a"));
    }

    @Test
    void objectPatchMergesNestedObjectAndArrayEditsInBuild() {
        JsonObjectPatchBuilder patch = JsonUtils.createObjectPatchBuilder(original);
        // The builders for "a" and for "a","b" are edited separately, yet the result has both
        // edits, so build() merges the inner builder into the outer one.
        patch.object("a").orElseThrow().add("v", 10);
        patch.object("a", "b").orElseThrow().add("w2", 3);
        patch.array("a", "list").orElseThrow().add(2);
        // remove(0) drops {'id':1} and leaves {'id':2}.
        patch.array("items").orElseThrow().remove(0);

        JsonObject result = patch.build();

        assertEquals(read("{'v':10,'b':{'w':2,'w2':3},'list':[1,2]}"), result.getJsonObject("a"));
        assertEquals(read("{'items':[{'id':2}]}").get("items"), result.get("items"));
    }

    @Test
    void objectPatchGivesEmptyForMissingPaths() {
        JsonObjectPatchBuilder patch = JsonUtils.createObjectPatchBuilder(original);

        assertTrue(patch.object("missing").isEmpty());
        assertTrue(patch.object("a", "missing").isEmpty());
        assertTrue(patch.array("missing").isEmpty());
        assertTrue(patch.array("missing", "list").isEmpty());
        // With no keys at all, array() gives empty as well.
        assertTrue(patch.array().isEmpty());
        // Looking up missing paths must leave the built result equal to the original.
        assertEquals(original, patch.build());
    }

    @Test
    void arrayPatchMapsAndEditsByIndexWhileReportingTheOriginal() {
        JsonArray items = original.getJsonArray("items");
        JsonArrayPatchBuilder patch = JsonUtils.createArrayPatchBuilder(items);
        patch.mapObjects(item -> Json.createObjectBuilder(item).add("seen", true));
        // Trace after the mapping: add(0) gives [first,{1,seen},{2,seen}], set(2) gives
        // [first,{1,seen},second], and remove(0) gives [{1,seen},second], which has size 2.
        patch.add(0, "first").set(2, "second").remove(0);

        assertEquals(2, patch.size());
        // get(0) returns the original first item without "seen", so get reads the source array,
        // not the patched one.
        assertEquals(items.get(0), patch.get(0));
        // read only parses objects, so the expected array is wrapped in an object under "x" and
        // taken back out.
        assertEquals(read("{'x':[{'id':1,'seen':true},'second']}").get("x"), patch.build());
    }

    @Test
    void stringifyPrettyPrintsTextThatReadsBackAsTheSameValue() {
        String text = JsonUtils.stringify(original);

        // A top-level key on its own line behind four spaces shows the text is indented, not
        // compact.
        assertTrue(text.contains("\n    \"a\": {"), text);
        assertEquals(original, Json.createReader(new StringReader(text)).readObject());
    }

    @Test
    void demoPrintsThePatchedObject() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            JsonUtils.main(new String[0]);
        }
        finally {
            System.setOut(stdout);
        }

        JsonObject after = Json.createReader(new StringReader(
                out.toString(StandardCharsets.UTF_8).split("After patch:")[1])).readObject();
        assertEquals(read("{'key-2.1':'foo-updated','key-2.2':{'key-2.2.1':'bar','key-2.2.2':'banan'}}"),
                after.getJsonObject("key-2"));
        assertEquals("foo-23", after.getJsonArray("key-3").getJsonObject(1).getString("derived-item"));
    }
}
