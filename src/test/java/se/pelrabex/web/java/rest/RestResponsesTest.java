/*
 * Runs the response builders inside a small Jersey app and reads back what goes over the wire.
 * Each test stores a function in ItemsResource.answer and issues GET /items; the resource applies
 * the function to the request's UriInfo and returns the built Response. Expected bodies are parsed
 * with Jackson and compared as JsonNode trees, so the order of keys does not matter. The static
 * answer field is the only link between a test and the resource, so call sets it before each
 * request.
 */
package se.pelrabex.web.java.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Application;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;
import jakarta.ws.rs.core.UriInfo;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.test.JerseyTest;
import org.junit.jupiter.api.Test;

/**
 * Runs the builders in a plain Jersey app whose JSON is written by Jackson, as a caller's app does.
 */
class RestResponsesTest extends JerseyTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** The caller's resource: it answers with whatever the running test builds. */
    @Path("items")
    public static class ItemsResource {
        /**
         * Static because JAX-RS creates a new resource instance for each request by default; each
         * request reads whatever the test set last.
         */
        static Function<UriInfo, Response> answer;

        @GET
        public Response get(@Context UriInfo uriInfo) {
            // The injected UriInfo lets a builder such as CreatedResponse work from the request's
            // own URI.
            return answer.apply(uriInfo);
        }
    }

    /**
     * Has an extra property and the implicit public no-argument constructor, so
     * PageResponse.ok(SomePageDto.class, ...) can create it and customValue can fill it.
     */
    public static class SomePageDto extends PageDto<String> {
        private String extra;

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }
    }

    @Override
    protected Application configure() {
        return new ResourceConfig(ItemsResource.class);
    }

    private Response call(Function<UriInfo, Response> answer) {
        ItemsResource.answer = answer;
        // A plain GET on the resource, whose answer the test then inspects.
        return target("items").request().get();
    }

    private static JsonNode json(String text) throws Exception {
        // The same quote swap as in the other tests: fixtures are written with single quotes and
        // cannot contain an apostrophe.
        return MAPPER.readTree(text.replace('\'', '"'));
    }

    @Test
    void apiErrorResponsesGiveStatusMessageAndTimestampInSeconds() {
        Response response = call(uriInfo -> ApiErrorResponse.notFound("/items/9"));
        assertEquals(404, response.getStatus());
        JsonNode body = response.readEntity(JsonNode.class);
        assertEquals("The resource /items/9 was not found.", body.get("message").asText());
        Instant timestamp = Instant.parse(body.get("timestamp").asText());
        // The pattern allows no fractional seconds, and Instant.toString prints a fraction
        // whenever one is present, so the timestamp must be created already cut to whole seconds.
        assertTrue(body.get("timestamp").asText().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
        // abs() keeps the check valid whichever of the two instants is later.
        assertTrue(Duration.between(timestamp, Instant.now()).abs().getSeconds() < 60);

        assertError(400, "Bad name.", ApiErrorResponse.badRequest("Bad name."));
        assertError(403, "Access to the resource is forbidden", ApiErrorResponse.forbidden());
        assertError(401, "Authentication required", ApiErrorResponse.unauthorized());
        assertError(500, "The server encountered an unexpected error.", ApiErrorResponse.internalServerError());
    }

    private void assertError(int status, String messageStart, Response built) {
        Response response = call(uriInfo -> built);
        assertEquals(status, response.getStatus());
        // Only the start of the message is checked, since a message may carry more text after it.
        assertTrue(response.readEntity(JsonNode.class).get("message").asText().startsWith(messageStart));
    }

    @Test
    void createdResponseLocatesTheIdUnderTheRequestUri() throws Exception {
        Response response = call(uriInfo -> CreatedResponse.entity(Map.of("name", "new"))
                .uriInfo(uriInfo).id(() -> "7").build());
        assertEquals(201, response.getStatus());
        // The id "7" is resolved under the request URI, giving items/7 as the Location.
        assertEquals(getBaseUri().resolve("items/7"), response.getLocation());
        assertEquals(json("{'name':'new'}"), response.readEntity(JsonNode.class));

        Response withoutUri = call(uriInfo -> CreatedResponse.entity(Map.of("name", "new")).build());
        assertEquals(201, withoutUri.getStatus());
        // Without a UriInfo the response stays 201 but has no Location header.
        assertNull(withoutUri.getLocation());
    }

    @Test
    void pageResponseWritesDataAndMetadata() throws Exception {
        Response response = call(uriInfo -> PageResponse.ok(List.of("a", "b")).total(5).startAt(0).maxResults(2)
                .expansions("owner").expanded("none").sortColumns("name").build());
        assertEquals(200, response.getStatus());
        assertEquals(json("{'data':['a','b'],'total':5,'startAt':0,'maxResults':2,"
                + "'availableExpansions':'owner','expanded':'none','sortColumns':'name'}"),
                response.readEntity(JsonNode.class));

        Response custom = call(uriInfo -> PageResponse.ok(SomePageDto.class, List.of("c"))
                .customValue(dto -> dto.setExtra("x")).total(1).build());
        // startAt, maxResults and the other unset strings are left out, while total always appears
        // because it is a primitive long.
        assertEquals(json("{'data':['c'],'total':1,'extra':'x'}"), custom.readEntity(JsonNode.class));
    }

    @Test
    void universalResponseWritesMessageAndDataWithoutErrorData() throws Exception {
        Response response = call(uriInfo -> UniversalResponse.ok()
                .withLocalization("k", "v").withData(Map.of("id", 1)).build());
        assertEquals(200, response.getStatus());
        // A single Map passed to withData comes out as a one-element data array, and the body has
        // no errorData key.
        assertEquals(json("{'message':{'key':'k','values':['v']},'data':[{'id':1}]}"),
                response.readEntity(JsonNode.class));

        JsonNode list = call(uriInfo -> UniversalResponse.ok().withLocalization("k")
                .withData(List.of(1, 2)).build()).readEntity(JsonNode.class);
        assertEquals(json("{'message':{'key':'k'},'data':[1,2]}"), list);
        JsonNode set = call(uriInfo -> UniversalResponse.ok().withData(Set.of(3)).build()).readEntity(JsonNode.class);
        assertEquals(json("{'data':[3]}"), set);
    }

    @Test
    void universalResponseErrorDataAndPhraseSetTheStatusLine() throws Exception {
        List<ErrorDto> errors = List.of(new ErrorDto(new Message("item.broken", List.of("7"))));

        Response partial = call(uriInfo -> UniversalResponse.ok().withLocalization("items.found", "2")
                .withErrorData(errors).build());
        assertEquals(206, partial.getStatus());
        // Buffering lets the same entity be read twice, once as a tree and once as
        // ResponseContent.
        partial.bufferEntity();
        assertEquals(json("{'message':{'key':'items.found','values':['2']},"
                + "'errorData':[{'message':{'key':'item.broken','values':['7']}}]}"),
                partial.readEntity(JsonNode.class));
        // Reading back into ResponseContent relies on ErrorDto and Message having no-argument
        // constructors.
        ResponseContent<?> content = partial.readEntity(ResponseContent.class);
        assertEquals("items.found", content.getMessage().getKey());
        assertEquals(List.of("2"), content.getMessage().getValues());
        assertEquals("item.broken", content.getErrorData().get(0).getMessage().getKey());
        assertEquals(List.of("7"), content.getErrorData().get(0).getMessage().getValues());
        // An explicit status such as 409 is kept, and an empty error list leaves ok() at 200, so
        // 206 arises only from ok() combined with errors.
        assertEquals(409, call(uriInfo -> UniversalResponse.status(Status.CONFLICT).withErrorData(errors).build()).getStatus());
        assertEquals(200, call(uriInfo -> UniversalResponse.ok().withErrorData(List.of()).build()).getStatus());

        Response phrased = call(uriInfo -> UniversalResponse.status(Status.BAD_REQUEST).withPhrase("Name taken").build());
        assertEquals(400, phrased.getStatus());
        // withPhrase replaces the reason phrase of the status line while the code stays 400.
        assertEquals("Name taken", phrased.getStatusInfo().getReasonPhrase());
        assertFalse(phrased.readEntity(JsonNode.class).has("errorData"));
    }
}
