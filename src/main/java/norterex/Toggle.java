package norterex;

/**
 * Represents some value that can only switch between two states.
 */
public interface Toggle {
  /**
   * Returns the current one of the two states.
   */
  boolean isOn();
}
