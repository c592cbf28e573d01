/*
 * Lets a widget apply its own theme colors from a KeyedColorSource.
 */
package norterex;

public interface Skinnable {
    void applySkin(KeyedColorSource theme);
}
