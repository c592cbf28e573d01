package norterex;

/**
 * GMDOC GraphModel2.
 */
public interface GraphModel2 {
}
