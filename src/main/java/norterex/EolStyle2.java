package norterex;

/**
 * An eol style.
 */
public interface EolStyle2 {
}
