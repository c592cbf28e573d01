/*
 * Immutable tree node holding an optional repository plus at most one of four payloads: a
 * ChangeKind3, an OriginKey, a ReferenceEntry or plain text. The constructor is private, so the
 * static factories are the only way to build one. Each factory fills one payload slot and leaves
 * the others null, so callers can tell the node's kind by which getter returns non-null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangeSubject extends TreeNode{

	public static ChangeSubject of(@Nullable final TextSource2 repo){
			return new ChangeSubject(repo, null, null, null, null);
		}

	public static ChangeSubject of(@NotNull final TextSource2 repo, @NotNull final ChangeKind3 secondary){
			return new ChangeSubject(repo, secondary, null, null, null);
		}

	public static ChangeSubject of(@NotNull final TextSource2 repo, @NotNull final OriginKey filter){
			return new ChangeSubject(repo, null, filter, null, null);
		}

	public static ChangeSubject of(@NotNull final TextSource2 repo, @NotNull final ReferenceEntry option){
			return new ChangeSubject(repo, null, null, option, null);
		}

	/**
	 * Text nodes carry no repository: repo is null.
	 */
	public static ChangeSubject ofText(@NotNull final String text){
			return new ChangeSubject(null, null, null, null, text);
		}

	@Nullable
	private final TextSource2 repo;
	@Nullable
	private final ChangeKind3 secondary;
	@Nullable
	private final OriginKey filter;
	@Nullable
	private final ReferenceEntry option;
	@Nullable
	private final String text;

	private ChangeSubject(@Nullable final TextSource2 repo, @Nullable final ChangeKind3 secondary, @Nullable final OriginKey filter, @Nullable final ReferenceEntry option, @Nullable final String text){
		super();
		this.repo = repo;
		this.secondary = secondary;
		this.filter = filter;
		this.option = option;
		this.text = text;
	}

	@Nullable
	public ChangeKind3 getSecondary(){
		return this.secondary;
	}

	@Nullable
	public OriginKey getFilter(){
		return this.filter;
	}

	@Nullable
	public ReferenceEntry getOption(){
		return this.option;
	}

	/**
	 * Not annotated, but returns null for every node built by a factory other than ofText.
	 */
	public String getText(){
		return this.text;
	}
}
