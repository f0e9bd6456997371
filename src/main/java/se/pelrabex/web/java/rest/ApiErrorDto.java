package se.pelrabex.web.java.rest;

import java.time.Instant;

/**
 * The JSON body of an ApiErrorResponse.
 */
public class ApiErrorDto {

  private final String message;
  private final Instant timestamp;

  public ApiErrorDto(String message, Instant timestamp) {
    this.message = message;
    this.timestamp = timestamp;
  }

  public String getMessage() {
    return message;
  }

  /**
   * Written as ISO-8601 text, such as 2026-12-17T12:00:05Z, so no Jackson time module is needed.
   */
  public String getTimestamp() {
    return timestamp.toString();
  }
}
