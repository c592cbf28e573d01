package norterex;

/**
 * Value holder.
 */
public interface ValueHolder {
}
