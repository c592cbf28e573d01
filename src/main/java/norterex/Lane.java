package norterex;

/**
 * GMDOC Lane.
 */
public abstract class Lane {
}
