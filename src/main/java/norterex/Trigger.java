/*
 * A callback with no arguments and no result, invoked through fire.
 */
package norterex;

public interface Trigger {

    void fire();

}
