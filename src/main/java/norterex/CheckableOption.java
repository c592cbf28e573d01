package norterex;

/**
 * A checkable option.
 */
public interface CheckableOption {
}
