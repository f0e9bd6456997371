/*
 * Fills an in-memory H2 database through Jakarta Persistence with five Items, a to e, priced 1 to
 * 5, and pages them with PaginationBuilder, checking the data and metadata of the PageDto held in
 * the built Response. The page helper fixes the entity manager, a mapper to the name and ascending
 * sort by price, so each test sets only what it checks. The database and entity manager are
 * created once and shared, and the tests only read from them.
 */
package se.pelrabex.web.java.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.Id;
import jakarta.persistence.PersistenceConfiguration;
import jakarta.persistence.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Pages entities of an in-memory H2 database through Hibernate.
 */
class PaginationBuilderTest {

    /** The caller's entity. */
    @Entity
    @Table(name = "item")
    public static class Item {
        /**
         * Price is the id, so every price must be unique, and find(Item.class, 2) looks an item up
         * by its price.
         */
        @Id
        private int price;
        private String name;
        /**
         * Joining this collection yields one row per tag, which is the case
         * predicateJoiningSeveralRowsCountsEachEntityOnce needs.
         */
        @ElementCollection
        private List<String> tags = new ArrayList<>();

        /**
         * The persistence provider needs a no-argument constructor to create instances when it
         * loads rows.
         */
        protected Item() {
        }

        Item(String name, int price) {
            this.name = name;
            this.price = price;
        }

        public String getName() {
            return name;
        }
    }

    private static EntityManagerFactory factory;
    private static EntityManager entityManager;

    @BeforeAll
    static void fillDatabase() {
        // drop-and-create builds the schema afresh from Item each time the factory starts.
        factory = new PersistenceConfiguration("items")
                .managedClass(Item.class)
                .property(PersistenceConfiguration.JDBC_URL, "jdbc:h2:mem:items")
                .property(PersistenceConfiguration.SCHEMAGEN_DATABASE_ACTION, "drop-and-create")
                .createEntityManagerFactory();
        entityManager = factory.createEntityManager();
        entityManager.getTransaction().begin();
        for (String name : List.of("a", "b", "c", "d", "e")) {
            // Price is the letter's position in the alphabet: a is 1 and e is 5.
            entityManager.persist(new Item(name, name.charAt(0) - 'a' + 1));
        }
        // b gets two tags, so a join on tags returns two rows for it.
        entityManager.find(Item.class, 2).tags.addAll(List.of("new", "sale"));
        // The commit makes the rows visible to the queries the builder runs.
        entityManager.getTransaction().commit();
    }

    @AfterAll
    static void close() {
        entityManager.close();
        factory.close();
    }

    private static PageDto<?> page(UnaryOperator<PaginationBuilder<Item, String>> settings) {
        PaginationBuilder<Item, String> builder = new PaginationBuilder<Item, String>(Item.class)
                .entityManager(entityManager).mapper(Item::getName).sort("price").order("asc");
        return (PageDto<?>) settings.apply(builder).build().getEntity();
    }

    private static String names(PageDto<?> page) {
        // Concatenates the string form of each mapped item, so a page of a then b reads "ab".
        return page.getData().stream().map(String::valueOf).collect(Collectors.joining());
    }

    @Test
    void predicateFiltersPageAndTotalWithMapperAndManipulator() {
        // Trace: price >= 2 keeps b, c, d and e (total 4); offset 1 starts at c and count 2 takes
        // c and d; the manipulator appends "!" to each mapped StringBuilder, giving "c!d!".
        PageDto<?> page = (PageDto<?>) new PaginationBuilder<Item, StringBuilder>(Item.class)
                .entityManager(entityManager)
                .predicate((cb, root) -> List.of(cb.ge(root.get("price"), 2)))
                .sort("price").order("asc").offset(1).count(2)
                .mapper(item -> new StringBuilder(item.getName()))
                .manipulator(name -> name.append('!'))
                .build().getEntity();

        assertEquals(4, page.getTotal());
        assertEquals("c!d!", names(page));
        assertEquals(1, page.getStartAt());
        assertEquals(2, page.getMaxResults());
        // sortColumns reports the sort field that was set.
        assertEquals("price", page.getSortColumns());
    }

    @Test
    void predicateJoiningSeveralRowsCountsEachEntityOnce() {
        // The join returns two rows for b, yet the expected total is 1 with one item, so both the
        // page and the count must count each entity once.
        PageDto<?> page = page(builder -> builder
                .predicate((cb, root) -> List.of(cb.isNotNull(root.join("tags")))));

        assertEquals("b", names(page));
        assertEquals(1, page.getTotal());
        // maxResults reports how many items the page holds, here 1.
        assertEquals(1, page.getMaxResults());
    }

    @Test
    void anyOrderButAscSortsDescending() {
        // Only the exact lowercase "asc" sorts ascending; "ASC" and null both give descending
        // order.
        assertEquals("abcde", names(page(builder -> builder)));
        assertEquals("edcba", names(page(builder -> builder.order("ASC"))));
        assertEquals("edcba", names(page(builder -> builder.order(null))));
    }

    @Test
    void offsetAndCountAreClampedToTheRows() {
        // A negative offset counts as 0, so count 2 gives a and b.
        PageDto<?> negativeOffset = page(builder -> builder.offset(-3).count(2));
        assertEquals("ab", names(negativeOffset));
        assertEquals(0, negativeOffset.getStartAt());

        // A negative count takes every row from the offset on, b to e, and maxResults reports 4.
        PageDto<?> negativeCount = page(builder -> builder.offset(1).count(-1));
        assertEquals("bcde", names(negativeCount));
        assertEquals(4, negativeCount.getMaxResults());

        // Offset 9 with five rows is pulled back to the last index, 4, which leaves only e.
        PageDto<?> pastTheEnd = page(builder -> builder.offset(9));
        assertEquals("e", names(pastTheEnd));
        assertEquals(4, pastTheEnd.getStartAt());
        assertEquals(1, pastTheEnd.getMaxResults());

        // Count 10 from offset 3 is cut down to the two rows that are left.
        assertEquals("de", names(page(builder -> builder.offset(3).count(10))));
    }

    @Test
    void noRowsGivesAnEmptyPage() {
        // No price exceeds 100, so the offset of 2 and count of 5 have no rows to apply to.
        PageDto<?> page = page(builder -> builder.offset(2).count(5)
                .predicate((cb, root) -> List.of(cb.gt(root.get("price"), 100))));

        assertEquals(0, page.getTotal());
        // With no rows, startAt is 0 rather than the requested 2, and data is an empty list rather
        // than null.
        assertEquals(0, page.getStartAt());
        assertEquals(0, page.getMaxResults());
        assertEquals(List.of(), page.getData());
    }
}
