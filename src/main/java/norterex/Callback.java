package norterex;

/**
 * Called back once the step it was given to is done.
 */
public interface Callback {
    void run();
}
