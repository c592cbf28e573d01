package norterex;

/**
 * A cell hit.
 */
public class CellHit {
}
