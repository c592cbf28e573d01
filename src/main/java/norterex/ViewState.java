/*
 * Two view states; schedule hands deactivated to the scheduler along with the delayed check.
 */
package norterex;

public enum ViewState {
	minimized, deactivated
}
