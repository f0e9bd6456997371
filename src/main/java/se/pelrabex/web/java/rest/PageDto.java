package se.pelrabex.web.java.rest;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * One page of data with its metadata. Subclasses may add fields of their own, and need a public
 * no-argument constructor. Null fields are left out, but an empty page keeps its data list.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class PageDto<T> {

  private List<T> data;
  private long total;
  private Integer startAt;
  private Integer maxResults;
  private String availableExpansions;
  private String expanded;
  private String sortColumns;

  public PageDto() {

  }

  public List<T> getData() {
    return data;
  }

  public void setData(List<T> data) {
    this.data = data;
  }

  public long getTotal() {
    return total;
  }

  public void setTotal(long total) {
    this.total = total;
  }

  public Integer getStartAt() {
    return startAt;
  }

  public void setStartAt(Integer startAt) {
    this.startAt = startAt;
  }

  public Integer getMaxResults() {
    return maxResults;
  }

  public void setMaxResults(Integer maxResults) {
    this.maxResults = maxResults;
  }

  public String getAvailableExpansions() {
    return availableExpansions;
  }

  public void setAvailableExpansions(String availableExpansions) {
    this.availableExpansions = availableExpansions;
  }

  public String getExpanded() {
    return expanded;
  }

  public void setExpanded(String expanded) {
    this.expanded = expanded;
  }

  public String getSortColumns() {
    return sortColumns;
  }

  public void setSortColumns(String sortColumns) {
    this.sortColumns = sortColumns;
  }
}
