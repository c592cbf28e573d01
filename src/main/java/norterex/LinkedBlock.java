package norterex;

/**
 * GMDOC LinkedBlock.
 */
public class LinkedBlock {
}
