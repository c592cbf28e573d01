package norterex;

/**
 * GMDOC IdMap.
 */
public class IdMap {
}
