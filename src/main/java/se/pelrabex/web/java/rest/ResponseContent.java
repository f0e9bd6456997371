/*
 * JSON body built by UniversalResponse. It holds an optional localization message, a data list and
 * an error list, and NON_EMPTY leaves out any null or empty part.
 */
package se.pelrabex.web.java.rest;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
public class ResponseContent<T> {

  private Message message;
  private List<T> data;
  private List<ErrorDto> errorData;

  public ResponseContent() {

  }

  public ResponseContent(Message message, List<T> data, List<ErrorDto> errorData) {
    this.message = message;
    this.data = data;
    this.errorData = errorData;
  }

  public Message getMessage() {
    return message;
  }

  public List<T> getData() {
    return data;
  }

  public List<ErrorDto> getErrorData() {
    return errorData;
  }
}
