package norterex;

/**
 * A text being built with styles: colors, font size and links.
 */
public interface Message2 extends TextAttributes {
}
