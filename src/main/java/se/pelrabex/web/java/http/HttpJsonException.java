/*
 * Carries the HTTP status of a failed endpoint call; as an IOException, it fits the endpoint
 * methods' throws clauses.
 */
package se.pelrabex.web.java.http;

import java.io.IOException;

public class HttpJsonException extends IOException {

    private int responseCode;

    public HttpJsonException(int responseCode) {
        super("Call to endpoint failed, status = " + responseCode);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

}
