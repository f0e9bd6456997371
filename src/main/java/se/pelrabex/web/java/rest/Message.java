package se.pelrabex.web.java.rest;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * A localization key for the client to translate, with the values to put into its text. Without
 * values the JSON has only the key.
 */
@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
public class Message {

  private String key;
  private List<String> values;

  public Message() {

  }

  public Message(String key) {
    this.key = key;
  }

  public Message(String key, List<String> values) {
    this.key = key;
    this.values = values;
  }

  public String getKey() {
    return key;
  }

  public List<String> getValues() {
    return values;
  }
}
