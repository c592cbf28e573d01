/*
 * A no-argument callback; FilterToggleAction runs it after storing a new state.
 */
package norterex;

public interface Callback3 {
   void run();
}
