/*
 * Handle that receives keyed text values; AsyncLabel shows the value its pending map yields from
 * these keys.
 */
package norterex;

public abstract interface ValueHandle extends ControlHolder {
	void put(Comparable key, String value);
}
