package norterex;

/**
 * The kinds of extensions.
 */
public enum Extension2 {
    ALL
}
