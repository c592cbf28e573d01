package norterex;

/**
 * GMDOC Message2.
 */
public interface Message2 extends TextAttributes {
}
