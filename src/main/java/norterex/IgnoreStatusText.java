package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the ignore dialog's tree: one ignore file, and whether and by which of its patterns
 * it decides the ignore state of the path the dialog was opened for. Its child is the ignore file
 * that follows it in the chain.
 */
public class IgnoreStatusText extends TreeNode {

	@NotNull
	private final IgnoreRules rules;
	@Nullable
	private final IgnoreResult state;
	@Nullable
	private final IgnorePattern pattern;
	@Nullable
	private IgnoreStatusText ignoredBy;

	public IgnoreStatusText(@NotNull IgnoreRules rules, @Nullable IgnoreResult state, @Nullable IgnorePattern pattern) {
		this.rules = rules;
		this.state = state;
		this.pattern = pattern;
	}

	/**
	 * The ignore file of this node.
	 */
	public File getFile() {
		return rules.getFile();
	}

	@NotNull
	public RuleScope getSource() {
		return rules.getSource();
	}

	/**
	 * The result of the first pattern of this file that matches the path, or null when none does.
	 */
	@Nullable
	public IgnoreResult getState() {
		return state;
	}

	/**
	 * The ignore file that follows this one in the chain, or null for the last one.
	 */
	@Nullable
	public IgnoreStatusText getTarget() {
		return ignoredBy;
	}

	public void setIgnoredBy(@NotNull IgnoreStatusText next) {
		ignoredBy = next;
		addChild(next);
	}

	@NotNull
	public List getChildren() {
		return isGrouped();
	}

	/**
	 * The file's path, followed by the matching pattern when there is one.
	 */
	public void describe(@NotNull TextAttributes attributes) {
		attributes.setLinkData(PathPrefixMap.toDisplayPath(getFile()));
		if (pattern != null) {
			attributes.setLinkData(state == IgnoreResult.UNIGNORED ? " (not ignored by " : " (ignored by ");
			attributes.appendBold(IgnorePattern.toText(pattern));
			attributes.setLinkData(")");
		}
	}
}
