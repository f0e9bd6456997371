/*
 * Fluent builder for 201 Created responses. entity() starts it, uriInfo() and id() are optional,
 * and build() adds a Location header only when request URI info was given.
 */
package se.pelrabex.web.java.rest;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriBuilder;
import jakarta.ws.rs.core.UriInfo;

import java.util.function.Supplier;

public class CreatedResponse {

  private Object entity;
  private Supplier<String> idProducer;
  private UriInfo uriInfo;

  private CreatedResponse() {
  }

  public static CreatedResponse entity(Object entity) {
    CreatedResponse createdResponse = new CreatedResponse();
    createdResponse.entity = entity;
    return createdResponse;
  }

  public CreatedResponse uriInfo(UriInfo uriInfo) {
    this.uriInfo = uriInfo;
    return this;
  }

  public CreatedResponse id(Supplier<String> idProducer) {
    this.idProducer = idProducer;
    return this;
  }

  public Response build() {
    Response.ResponseBuilder responseBuilder = Response.status(Response.Status.CREATED);

    // Without uriInfo no Location header is set and idProducer is never called; with uriInfo, id()
    // must also have been set.
    if (uriInfo != null) {
      UriBuilder uriBuilder = UriBuilder.fromUri(uriInfo.getRequestUri());
      // The id becomes the last path segment, e.g. request /users with id 42 gives /users/42; the
      // supplier runs only here.
      uriBuilder.path("{id}");
      responseBuilder = responseBuilder.location(uriBuilder.build(idProducer.get()));
    }

    return responseBuilder.entity(entity).build();
  }
}
