/*
 * Sends JSON-over-HTTP requests to one base URL and parses each reply into a Jakarta JSON
 * structure. Every public call goes through createConnection, which joins the base URL, path and
 * query string and sets the method, content type and bearer header. Calls that have a body write
 * it, and then createResult reads the status and the body. Status codes from 200 to 299 return
 * parsed JSON and any other status raises HttpJsonException, except in delete, which returns the
 * code. Subclasses can override getDefaultParams to add query parameters to every request.
 */
package se.pelrabex.web.java.http;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonStructure;
import jakarta.json.JsonWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpJsonEndpoint {

    /**
     * Read timeout in milliseconds, as HttpURLConnection takes it; no connect timeout is set.
     */
    private static final int READ_TIMEOUT = 10000;

    private final String apiUrl;

    public HttpJsonEndpoint(String apiUrl) {
        // Drops one trailing slash because createConnection always adds a leading one, so base
        // "api/" and path "users" give "api/users".
        this.apiUrl = apiUrl.endsWith("/") ? apiUrl.substring(0, apiUrl.length() - 1) : apiUrl;
    }

    /**
     * Default parameters for GET params in the URL.
     */
    protected Map<String, String> getDefaultParams() {
        return null;
    }

    public <T extends JsonStructure> T get(Class<T> type, String path) throws IOException {
        return get(type, path, null);
    }

    public <T extends JsonStructure> T get(Class<T> type, String path, String bearerToken) throws IOException {
        return get(type, path, bearerToken, null);
    }

    /**
     * The type argument is never read and only fixes T, so because of the unchecked cast a wrong
     * type fails at the caller with ClassCastException.
     */
    public <T extends JsonStructure> T get(Class<T> type, String path, String bearerToken, Map<String, String> params) throws IOException {
        HttpURLConnection conn = createConnection(path, "GET", null, bearerToken, params);
        return (T) createResult(conn);
    }

    /**
     * Writes no request body; only the path, the headers and the bearer token reach the server.
     */
    public <T extends JsonStructure> T post(Class<T> type, String path, String bearerToken) throws IOException {
        HttpURLConnection conn = createConnection(path, "POST", "application/octet-stream", bearerToken, null);
        return (T) createResult(conn);
    }

    public <T extends JsonStructure> T postJson(Class<T> type, String path, JsonObject data) throws IOException {
        return postJson(type, path, null, data);
    }

    public <T extends JsonStructure> T postJson(Class<T> type, String path, String bearerToken, JsonObject data) throws IOException {
        HttpURLConnection conn = createConnection(path, "POST", "application/json", bearerToken, null);
        // Output must be enabled before getOutputStream, and closing the writer at the end of the
        // try finishes the body before the response is read.
        conn.setDoOutput(true);
        try (JsonWriter writer = Json.createWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"))) {
            writer.writeObject(data);
        }
        return (T) createResult(conn);
    }

    public <T extends JsonStructure> T put(Class<T> type, String path, String bearerToken) throws IOException {
        HttpURLConnection conn = createConnection(path, "PUT", "application/octet-stream", bearerToken, null);
        return (T) createResult(conn);
    }

    public <T extends JsonStructure> T putJSON(Class<T> type, String path, JsonObject data) throws IOException {
        return putJSON(type, path, null, data);
    }

    public <T extends JsonStructure> T putJSON(Class<T> type, String path, String bearerToken, JsonObject data) throws IOException {
        HttpURLConnection conn = createConnection(path, "PUT", "application/json", bearerToken, null);
        conn.setDoOutput(true);
        try (JsonWriter writer = Json.createWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"))) {
            writer.writeObject(data);
        }
        return (T) createResult(conn);
    }

    /**
     * Returns the raw status without reading the body or throwing, so the caller has to check for
     * failure.
     */
    public int delete(String path, String bearerToken) throws IOException {
        HttpURLConnection conn = createConnection(path, "DELETE", null, bearerToken, null);
        return conn.getResponseCode();
    }

    private JsonStructure createResult(HttpURLConnection connection) throws IOException {
        // getResponseCode sends the request if nothing has gone out yet, so calls without a body
        // are sent here.
        if (connection.getResponseCode() >= 200 && connection.getResponseCode() < 300) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, which JSON allows because line breaks occur
                // only as whitespace between tokens.
                result.append(line);
            }
            reader.close();
            String json = result.toString();
            if (json == null || json.isBlank()) {
                // An empty or whitespace-only reply parses as an empty object instead of failing.
                json = "{}";
            }
            return Json.createReader(new StringReader(json)).read();
        }

        throw new HttpJsonException(connection.getResponseCode());
    }

    private HttpURLConnection createConnection(String path, String requestMethod, String contentType, String bearerToken, Map<String, String> params)
            throws IOException {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        URL url = new URL(addParams(apiUrl + path, params));
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setUseCaches(false);
        // setDefaultUseCaches changes the default for URLConnections created afterwards, not only
        // for this one.
        conn.setDefaultUseCaches(false);
        conn.setRequestMethod(requestMethod);
        conn.setReadTimeout(READ_TIMEOUT);
        if (contentType != null) {
            conn.setRequestProperty("Content-Type", contentType);
        }
        if (bearerToken != null) {
            conn.setRequestProperty("Authorization", "Bearer " + bearerToken);
        }
        return conn;
    }

    private String addParams(String request, Map<String, String> params) {
        Map<String, String> defaultParams = getDefaultParams();
        if (params == null) {
            // When the caller passed no map, the defaults are copied into a new one; otherwise
            // they are put into the caller's own map, where a default replaces a caller value
            // under the same key.
            if (defaultParams != null) {
                params = new HashMap<>();
                params.putAll(defaultParams);
            }
        }
        else {
            if (defaultParams != null) {
                params.putAll(defaultParams);
            }
        }

        // Example: request "api/users" with {q: "a b"} becomes "api/users?q=a+b"; with several
        // pairs the order follows HashMap iteration, and the trailing & is cut.
        if (params != null && !params.isEmpty()) {
            StringBuilder sb = new StringBuilder(request + "?");
            for (Map.Entry<String, String> param : params.entrySet()) {
                sb.append(urlEncode(param.getKey())).append("=").append(urlEncode(param.getValue())).append("&");
            }
            request = sb.toString();
            if (request.endsWith("&")) {
                request = request.substring(0, request.length() - 1);
            }
            return request;
        }
        return request;
    }

    private String urlEncode(String s) {
        try {
            // Every Java platform must support UTF-8, so the fallback of logging and returning the
            // raw string is not expected to run.
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            return s;
        }
    }

}
