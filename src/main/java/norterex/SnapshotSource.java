/*
 * Supplies a dot style snapshot and reports whether it is active.
 */
package norterex;

public interface SnapshotSource {
	public abstract DotStyle getSnapshot();
	public abstract boolean isActive();
}
