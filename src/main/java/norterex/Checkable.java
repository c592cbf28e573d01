/*
 * A single query reporting whether the implementing object is currently enabled.
 */
package norterex;

public interface Checkable
{
    boolean isEnabled();
}
