/*
 * Declares one yes-or-no test that callers apply to any object.
 */
package norterex;

public interface ObjectFilter {
    public boolean accepts(Object object);
}
