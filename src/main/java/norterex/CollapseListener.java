/*
 * Called before an animated collapse starts and after it finishes.
 */
package norterex;

public
interface CollapseListener {
    void beforeChange();

    void afterChange();
}
