package se.pelrabex.web.java.rest;

/**
 * One item of errorData, described by a localized message.
 */
public class ErrorDto {

  private Message message;

  public ErrorDto() {

  }

  public ErrorDto(Message message) {
    this.message = message;
  }

  public Message getMessage() {
    return message;
  }
}
