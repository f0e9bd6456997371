/*
 * Fluent builder for JSON responses that carry a status, an optional reason phrase, an optional
 * localization message, data and error data. The chain starts with ok() or status(). A later call
 * replaces any earlier value of the same field. build() places message, data and errorData in a
 * ResponseContent body.
 */
package se.pelrabex.web.java.rest;

import com.fasterxml.jackson.annotation.JsonInclude;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;

import java.util.List;
import java.util.Set;

@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
public class UniversalResponse {

  private Status statusCode;
  private String reasonPhrase;
  private Message message;
  private List<?> data;
  private List<ErrorDto> errorData;

  private UniversalResponse(Status statusCode) {
    this.statusCode = statusCode;
  }

  public static UniversalResponse ok() {
    return new UniversalResponse(Status.OK);
  }

  public static UniversalResponse status(Status status) {
    return new UniversalResponse(status);
  }

  public UniversalResponse withPhrase(String phrase) {
    this.reasonPhrase = phrase;
    return this;
  }

  public UniversalResponse withLocalization(String key) {
    message = new Message(key);
    return this;
  }

  public UniversalResponse withLocalization(String key, List<String> values) {
    message = new Message(key, values);
    return this;
  }

  public UniversalResponse withLocalization(String key, String value) {
    message = new Message(key, List.of(value));
    return this;
  }

  public UniversalResponse withData(List<?> data) {
    this.data = data;
    return this;
  }

  /**
   * The set is copied into an immutable list in the set's iteration order; List.copyOf rejects
   * null elements.
   */
  public UniversalResponse withData(Set<?> data) {
    this.data = List.copyOf(data);
    return this;
  }

  /**
   * A single object is wrapped in a one-element list; List.of throws on null.
   */
  public UniversalResponse withData(Object data) {
    this.data = List.of(data);
    return this;
  }

  public UniversalResponse withErrorData(List<ErrorDto> errorData) {
    this.errorData = errorData;

    // Non-empty error data turns an OK status into 206 Partial Content, and any other status is
    // kept; errorData must not be null.
    if (!errorData.isEmpty() && statusCode.equals(Status.OK)) {
      statusCode = Status.PARTIAL_CONTENT;
    }

    return this;
  }

  public Response build() {
    // A custom phrase replaces only the standard reason text in the status line; the numeric code
    // stays the same.
    return Response.status(
            statusCode.getStatusCode(),
            reasonPhrase != null ? reasonPhrase : statusCode.getReasonPhrase())
        .entity(new ResponseContent<>(message, data, errorData))
        .type(MediaType.APPLICATION_JSON_TYPE)
        .build();
  }
}
