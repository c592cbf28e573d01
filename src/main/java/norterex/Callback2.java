package norterex;

/**
 * Callback run after a refresh completes without error.
 */
public interface Callback2 {
  void run();
}
