/*
 * Refresh modes a caller can name: ON_DEMAND, FORCE or CLEAN; the enum itself carries no behavior.
 */
package norterex;

public enum RefreshMode {

    ON_DEMAND,
    FORCE,
    CLEAN
}
