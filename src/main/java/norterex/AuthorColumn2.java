package norterex;

/**
 * An author column, as used by ViewListener.
 */
public class AuthorColumn2 {
}
