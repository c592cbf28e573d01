/*
 * Immutable wrapper around a ref name string, equal and hashed by that string alone. of() accepts
 * any string without checking it, so a GitRefName may hold an invalid name until toRef() is
 * called.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class GitRefName {
	/**
	 * Taken from GitRef.HEAD, so this constant and GitRef agree on the HEAD name.
	 */
	public static final GitRefName HEAD = GitRef.HEAD.getRefType();

	public static boolean isValid(@NotNull String refName) {
		return GitRef.isRefName(refName);
	}

	public static GitRefName of(String refName) {
		return new GitRefName(refName);
	}

	private final String name;

	private GitRefName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return this.name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		GitRefName refName = (GitRefName) o;

		return name.equals(refName.name);

	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	public String getName() {
		return this.name;
	}

	public GitRef toRef() throws CommitParseException {
		// HEAD bypasses isValid; any other name that isValid refuses throws CommitParseException,
		// e.g. of("bad name").toRef() fails while of("HEAD").toRef() succeeds.
		if (!this.name.equals("HEAD") && !isValid(this.name)) {
			throw new CommitParseException("Invalid ref " + this.name);
		}
		return GitRef.forFullName(this.getName());
	}
}
