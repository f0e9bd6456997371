/*
 * Starts a JDK HttpServer on a free loopback port and points HttpJsonEndpoint at it to check what
 * the endpoint sends and how it reads answers. /echo returns the method, raw query, Authorization
 * header and body as a JSON object, so each test reads back its own request; /empty answers 204
 * with no body and /missing answers 404 with a JSON body. The one server is shared by all tests,
 * started before the first and stopped after the last.
 */
package se.pelrabex.web.java.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HttpJsonEndpointTest {

    private static HttpServer server;
    private static String baseUrl;

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 makes the OS choose a free port, so baseUrl can only be built from the bound
        // address after start. A backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers with what it was sent.
        server.createContext("/echo", exchange -> {
            JsonObject echo = Json.createObjectBuilder()
                    .add("method", exchange.getRequestMethod())
                    .add("query", Objects.toString(exchange.getRequestURI().getRawQuery(), ""))
                    .add("auth", Objects.toString(exchange.getRequestHeaders().getFirst("Authorization"), ""))
                    .add("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .build();
            respond(exchange, 200, echo.toString());
        });
        server.createContext("/empty", exchange -> respond(exchange, 204, ""));
        server.createContext("/missing", exchange -> respond(exchange, 404, "{\"error\":\"none\"}"));
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // HttpExchange reads a length of 0 as a chunked body of unknown size and -1 as no body at
        // all, so an empty body, such as the 204, is sent with -1.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The endpoint builds the query from maps, so pair order is not fixed; comparing as a set
     * accepts any order.
     */
    private static Set<String> queryPairs(JsonObject echo) {
        return Set.of(echo.getString("query").split("&"));
    }

    @Test
    void getSendsBearerTokenAndParamsWithTheDefaultParams() throws IOException {
        // The base ends in a slash and the first call's path has none, while the second call's
        // path starts with one; both must reach /echo.
        HttpJsonEndpoint endpoint = new HttpJsonEndpoint(baseUrl + "/") {
            @Override
            protected Map<String, String> getDefaultParams() {
                return Map.of("apiKey", "k1");
            }
        };

        // The expected "q=a+b" shows that a space in a parameter value is form-encoded as a plus
        // sign.
        JsonObject echo = endpoint.get(JsonObject.class, "echo", "token-1", new HashMap<>(Map.of("q", "a b")));
        assertEquals("GET", echo.getString("method"));
        assertEquals("Bearer token-1", echo.getString("auth"));
        assertEquals(Set.of("q=a+b", "apiKey=k1"), queryPairs(echo));

        // Even without a token or parameters of its own, the call still carries the default
        // apiKey.
        assertEquals(Set.of("apiKey=k1"), queryPairs(endpoint.get(JsonObject.class, "/echo")));
    }

    @Test
    void postJsonAndPutJsonSendTheirBodyAndReadTheAnswer() throws IOException {
        HttpJsonEndpoint endpoint = new HttpJsonEndpoint(baseUrl);
        JsonObject data = Json.createObjectBuilder().add("name", "x").build();

        JsonObject posted = endpoint.postJson(JsonObject.class, "/echo", "t", data);
        assertEquals("POST", posted.getString("method"));
        assertEquals("Bearer t", posted.getString("auth"));
        // The echoed body must equal the compact text of data, so postJson sends the object's
        // serialization unchanged.
        assertEquals(data.toString(), posted.getString("body"));

        JsonObject put = endpoint.putJSON(JsonObject.class, "/echo", data);
        assertEquals("PUT", put.getString("method"));
        assertEquals(data.toString(), put.getString("body"));
    }

    @Test
    void postAndPutWorkWithoutBody() throws IOException {
        HttpJsonEndpoint endpoint = new HttpJsonEndpoint(baseUrl);

        JsonObject posted = endpoint.post(JsonObject.class, "/echo", "t");
        assertEquals("POST", posted.getString("method"));
        assertEquals("", posted.getString("body"));
        // A null body must still produce a PUT request.
        assertEquals("PUT", endpoint.put(JsonObject.class, "/echo", null).getString("method"));
    }

    @Test
    void deleteReturnsTheStatusAndAnEmptySuccessReadsAsEmptyObject() throws IOException {
        HttpJsonEndpoint endpoint = new HttpJsonEndpoint(baseUrl);

        assertEquals(200, endpoint.delete("/echo", "t"));
        // delete reports a 404 as its return value, whereas get throws on the same path.
        assertEquals(404, endpoint.delete("/missing", "t"));
        // A 204 with no body must read as an empty JSON object.
        assertEquals(JsonObject.EMPTY_JSON_OBJECT, endpoint.get(JsonObject.class, "/empty"));
    }

    @Test
    void errorStatusThrowsWithTheResponseCode() {
        HttpJsonEndpoint endpoint = new HttpJsonEndpoint(baseUrl);

        HttpJsonException ex = assertThrows(HttpJsonException.class,
                () -> endpoint.get(JsonObject.class, "/missing"));
        // The exception must carry the status of the failed response.
        assertEquals(404, ex.getResponseCode());
    }
}
