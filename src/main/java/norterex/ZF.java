package norterex;

/**
 * Base of every ZF.
 */
public abstract class ZF {
}
