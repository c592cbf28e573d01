/*
 * A single boolean option, read through getValue and replaced through setValue.
 */
package norterex;

public interface BooleanSetting {

	boolean getValue();

	void setValue(boolean value);
}
