package norterex;

/**
 * GMDOC MenuAccessor1.
 */
public class MenuAccessor1 {
}
