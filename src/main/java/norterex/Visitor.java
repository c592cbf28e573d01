/*
 * Receives options one at a time and reports completion through isDone.
 */
package norterex;

public interface Visitor {
    void visit(Option option);

    boolean isDone();
}
