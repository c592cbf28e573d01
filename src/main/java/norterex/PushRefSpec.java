/*
 * Immutable push target made of a branch name and a forced flag, built by create or createForced.
 * Equality needs both fields to match while hashCode uses the name only. This stays consistent
 * because equal specs share a name, and a spec and its forced twin land in the same hash bucket
 * yet remain unequal.
 */
package norterex;

public final class PushRefSpec
{
	private final String name;
	private final boolean forced;
	
	public static PushRefSpec create(final String name) {
        return new PushRefSpec(name, false);
    }
	
	public static PushRefSpec createForced(final String name) {
        return new PushRefSpec(name, true);
    }
	
	private PushRefSpec(final String name, final boolean forced) {
        this.name = name;
        this.forced = forced;
    }
	
	@Override
	public boolean equals(final Object obj) {
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        final PushRefSpec other = (PushRefSpec)obj;
        return this.name.equals(other.getName()) && this.forced == other.getForced();
    }
	
	@Override
	public int hashCode() {
        return this.name.hashCode();
    }
	
	public String getName() {
        return this.name;
    }
	
	public boolean getForced() {
        return this.forced;
    }
}
