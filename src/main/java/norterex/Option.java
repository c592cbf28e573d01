/*
 * Pairs an attribute name with its AttributeValue and formats the pair as text. Two options are
 * equal only if they have the same class, name and value.
 */
package norterex;

import org.eclipse.jgit.util.CompareUtils;

public class Option {
	private final String name;
	private final AttributeValue kind;

	public Option(final String name, final AttributeValue kind) {
		this.name = name;
		this.kind = kind;
	}

	public boolean equals(final Object other) {
		if(other != null && other.getClass() == this.getClass()) {
			final Option then = (Option)other;
			return CompareUtils.areEqual(this.name, then.getName())
			&& CompareUtils.areEqual(this.kind, then.getKind());
		} else {
			return false;
		}
	}

	/**
	 * The name must not be null, or this throws NullPointerException. The value's hash is XORed in
	 * only when the value is present.
	 */
	public int hashCode() {
		return this.kind != null ? this.name.hashCode() ^ this.kind.hashCode() : this.name.hashCode();
	}

	public String toString() {
		return this.format();
	}

	public String getName() {
		return this.name;
	}

	public AttributeValue getKind() {
		return this.kind;
	}

	/**
	 * For example, the name "text" gives "text" for SET, "-text" for UNSET, "!text" for a null
	 * value, and "text=" followed by the value's toString otherwise.
	 */
	private String format() {
		if(this.kind == AttributeValue.SET) {
			return this.name;
		} else if(this.kind == AttributeValue.UNSET) {
			return "-" + this.name;
		} else {
			return this.kind == null ? "!" + this.name : this.name + "=" + this.kind;
		}
	}
}
