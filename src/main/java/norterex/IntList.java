package norterex;

/**
 * GMDOC IntList.
 */
public class IntList {
}
