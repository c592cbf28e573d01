/*
 * Declares a callback that receives an ActionTarget event, together with a reset method.
 */
package norterex;

public interface Lifecycle {

  void onEvent(ActionTarget pref);

  void reset();

}
