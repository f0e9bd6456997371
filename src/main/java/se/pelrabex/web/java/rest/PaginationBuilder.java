/*
 * Runs a paged JPA Criteria query over one entity class and returns the result as a PageResponse.
 * The setters collect the EntityManager, optional predicates, sort column and direction, offset
 * and count. build() first counts the distinct matching rows and clamps offset and count into that
 * range. It then fetches the page, maps each entity with the mapper and lets an optional
 * manipulator adjust each mapped item. entityManager must always be set; mapper is needed whenever
 * at least one row matches.
 */
package se.pelrabex.web.java.rest;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;
import jakarta.ws.rs.core.Response;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

public class PaginationBuilder<U, T> {
  private final Class<U> entityClass;
  private EntityManager entityManager;
  private String sort;
  private String order;
  private int offset = 0;
  /**
   * The defaults return the first ten rows; a negative count means all rows from the offset
   * onward.
   */
  private int count = 10;
  private Function<? super U, ? extends T> mapper;
  private Consumer<? super T> manipulator;
  private PredicateFunction<U> predicateFunction;

  public PaginationBuilder(Class<U> entityClass) {
    this.entityClass = entityClass;
  }

  public PaginationBuilder<U, T> entityManager(EntityManager entityManager) {
    this.entityManager = entityManager;
    return this;
  }

  public PaginationBuilder<U, T> predicate(PredicateFunction<U> p) {
    this.predicateFunction = p;
    return this;
  }

  public PaginationBuilder<U, T> sort(String sort) {
    this.sort = sort;
    return this;
  }

  public PaginationBuilder<U, T> order(String order) {
    this.order = order;
    return this;
  }

  public PaginationBuilder<U, T> offset(int offset) {
    this.offset = offset;
    return this;
  }

  public PaginationBuilder<U, T> count(int count) {
    this.count = count;
    return this;
  }

  public PaginationBuilder<U, T> mapper(Function<? super U, ? extends T> mapper) {
    this.mapper = mapper;
    return this;
  }

  public PaginationBuilder<U, T> manipulator(Consumer<? super T> manipulator) {
    this.manipulator = manipulator;
    return this;
  }

  public Response build() {
    CriteriaBuilder cb = this.entityManager.getCriteriaBuilder();
    CriteriaQuery<U> cq = cb.createQuery(entityClass);
    Root<U> root = cq.from(entityClass);
    cq.select(root);
    CriteriaQuery<Long> countQuery = cb.createQuery(Long.class);
    // The count query gets its own root, because a Root belongs to the query it was created from.
    Root<U> rootCount = countQuery.from(entityClass);
    countQuery.select(cb.countDistinct(rootCount));
    if (this.predicateFunction != null) {
      // getPredicates is called once per query, with that query's own root, so the function must
      // build new predicates on each call; the list is combined with AND.
      cq.where(cb.and(this.predicateFunction.getPredicates(cb, root).toArray(new Predicate[0])));
      countQuery.where(cb.and(this.predicateFunction.getPredicates(cb, rootCount)
          .toArray(new Predicate[0])));
    }
    if (this.sort != null) {
      // Any order other than exactly "asc", null included, sorts descending; sort must name an
      // entity attribute.
      if ("asc".equals(order)) {
        cq.orderBy(cb.asc(root.get(this.sort)));
      } else {
        cq.orderBy(cb.desc(root.get(this.sort)));
      }
    }
    // Both queries are distinct, so total counts the same rows the data query can return.
    cq.distinct(true);
    countQuery.distinct(true);
    long total = entityManager.createQuery(countQuery).getSingleResult();
    // With no matches the data query and mapper are skipped, and an empty page is returned with
    // startAt and maxResults reported as 0.
    if (total == 0) {
      this.offset = 0;
      this.count = 0;
      return PageResponse
          .ok(Collections.EMPTY_LIST)
          .maxResults(this.count)
          .total(total)
          .startAt(this.offset)
          .sortColumns(this.sort)
          .build();
    }
    // Clamp offset and count to the available result range
    if (this.offset < 0) {
      this.offset = 0;
    }
    if (this.count < 0) {
      this.count = (int) total;
    }
    // An offset past the end is pulled back to the last row, e.g. total 25 and offset 30 gives
    // offset 24.
    if (this.offset >= total) {
      this.offset = (int) total - 1;
    }
    // Count is cut to the rows that remain, e.g. total 25, offset 20 and count 10 gives count 5,
    // so maxResults reports this smaller window.
    if (this.offset + this.count > total) {
      this.count = (int) total - this.offset;
    }
    TypedQuery<U> query = this.entityManager.createQuery(cq);
    // The clamped window is applied to the query itself, so only that slice is fetched and mapped.
    query.setFirstResult(this.offset).setMaxResults(this.count);
    List<T> dto = query.getResultList().stream().map(this.mapper).collect(Collectors.toList());
    if (this.manipulator != null) {
      dto.forEach(this.manipulator);
    }
    return PageResponse
        .ok(dto)
        .maxResults(this.count)
        .total(total)
        .startAt(this.offset)
        .sortColumns(this.sort)
        .build();
  }

  /**
   * Supplies the WHERE conditions for a given root; it is called for both the data query and the
   * count query.
   */
  @FunctionalInterface
  public interface PredicateFunction<U> {
    List<Predicate> getPredicates(CriteriaBuilder cb, Root<U> root);
  }
}
