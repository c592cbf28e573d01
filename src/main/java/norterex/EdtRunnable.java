package norterex;

/**
 * An edt runnable.
 */
public interface EdtRunnable {
}
