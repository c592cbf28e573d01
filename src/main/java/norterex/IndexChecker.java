/*
 * Answers whether an index exists; conflicted items are compared index vs HEAD when it does not.
 */
package norterex;

public interface IndexChecker {
    boolean hasIndex();
}
