/*
 * Builds JSON error responses for the REST layer. The static helpers pair a fixed or formatted
 * message with an HTTP status. build() wraps that message in an ApiErrorDto stamped with the
 * current time, sent under the status's numeric code.
 */
package se.pelrabex.web.java.rest;

import com.fasterxml.jackson.annotation.JsonInclude;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
public class ApiErrorResponse {

  /**
   * Fixed text used by internalServerError(); callers pass in no exception detail, so none reaches
   * the client.
   */
  private static final String INTERNAL_SERVER_ERROR_MESSAGE =
      "The server encountered an unexpected error. "
          + "If you are hosting the server, please check the server logs for more information. "
          + "If the server is hosted by Acme, please contact support@acme.example for help.";

  private Status statusCode;
  private String message;

  private ApiErrorResponse(String message, Status statusCode) {
    this.message = message;
    this.statusCode = statusCode;
  }

  public static ApiErrorResponse create(String message, Status status) {
    return new ApiErrorResponse(message, status);
  }

  public static Response internalServerError() {
    return create(INTERNAL_SERVER_ERROR_MESSAGE, Status.INTERNAL_SERVER_ERROR).build();
  }

  public static Response notFound(String requestUri) {
    // The request URI is inserted verbatim, so /items/7 gives "The resource /items/7 was not
    // found."
    return create("The resource %s was not found.".formatted(requestUri), Status.NOT_FOUND).build();
  }

  public static Response badRequest(String message) {
    return create(message, Status.BAD_REQUEST).build();
  }

  public static Response forbidden() {
    return create("Access to the resource is forbidden with the used authentication.",
        Status.FORBIDDEN).build();
  }

  public static Response unauthorized() {
    return create("Authentication required to access this resource.", Status.UNAUTHORIZED).build();
  }

  public Response build() {
    // The timestamp is taken when build() runs, not when create() runs, and is truncated so a
    // fraction such as .987 seconds is dropped.
    return Response.status(statusCode.getStatusCode())
        .entity(new ApiErrorDto(message, Instant.now().truncatedTo(ChronoUnit.SECONDS)))
        .type(MediaType.APPLICATION_JSON_TYPE)
        .build();
  }
}
