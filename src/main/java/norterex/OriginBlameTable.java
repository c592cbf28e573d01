package norterex;

/**
 * Origin blame table.
 */
public class OriginBlameTable {
}
