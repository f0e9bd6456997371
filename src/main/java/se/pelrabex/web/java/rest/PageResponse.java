/*
 * Fills a PageDto, or a subclass of it, with a page of data and paging metadata through chained
 * setters, then wraps it in a 200 OK response. Both factories set the data list at construction,
 * so each later call only adds metadata to the same dto.
 */
package se.pelrabex.web.java.rest;

import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.function.Consumer;

public class PageResponse<T extends PageDto> {

  private T dto;

  private PageResponse(T dto, List data) {
    this.dto = dto;
    dto.setData(data);
  }

  public static PageResponse<PageDto> ok(List data) {
    return new PageResponse<>(new PageDto<>(), data);
  }

  /**
   * The custom type needs a public no-argument constructor; any reflection failure is rethrown
   * unchecked as RuntimeException.
   */
  public static <U extends PageDto> PageResponse<U> ok(Class<U> customType, List data) {
    try {
      U dto = customType.getConstructor().newInstance();
      return new PageResponse<>(dto, data);
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  public PageResponse<T> total(long total) {
    this.dto.setTotal(total);
    return this;
  }

  public PageResponse<T> startAt(Integer startAt) {
    this.dto.setStartAt(startAt);
    return this;
  }

  public PageResponse<T> maxResults(Integer maxResults) {
    this.dto.setMaxResults(maxResults);
    return this;
  }

  public PageResponse<T> expansions(String expansions) {
    this.dto.setAvailableExpansions(expansions);
    return this;
  }

  public PageResponse<T> expanded(String expanded) {
    this.dto.setExpanded(expanded);
    return this;
  }

  public PageResponse<T> sortColumns(String sortColumns) {
    this.dto.setSortColumns(sortColumns);
    return this;
  }

  /**
   * Gives the caller the dto itself, so fields that only a custom subtype has can be set in place.
   */
  public PageResponse<T> customValue(Consumer<T> consumer) {
    consumer.accept(dto);
    return this;
  }

  public Response build() {
    return Response.ok(dto).build();
  }
}
