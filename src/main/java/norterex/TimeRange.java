/*
 * A span described by a long start value and a long end value.
 */
package norterex;

interface TimeRange {
	public long getStart();

	public long getEnd();
}
