/*
 * Wraps a string as a hash map key. It caches the string's hashCode and compares cached hashes
 * before texts, so keys with different hashes are rejected without a string comparison.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class NormalizedKey {
	private static final TextNormalizer checker = new TextNormalizer(true, true, true);
	private final String text;
	private final int hash;

	public NormalizedKey(@NotNull String s) {
		if(s == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else {
			this.text = s;
			this.hash = this.text.hashCode();
		}
	}

	@Override
	public boolean equals(Object o) {
		// Requires the exact same class, so an instance of a subclass is never equal to this one.
		if(o != null && o.getClass() == this.getClass()) {
			NormalizedKey that = (NormalizedKey)o;
			if(that.hash != this.hash) {
				return false;
			} else {
				return this.text.equals(that.text);
			}
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return this.hash;
	}
}
