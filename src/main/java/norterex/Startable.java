package norterex;

/**
 * Declares a start method and a stop method for a component.
 */
public interface Startable {

  void start();

  void stop();

}
