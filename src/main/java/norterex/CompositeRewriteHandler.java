/*
 * Combines several RewriteHandler rules into one and calls them in the order given to the
 * constructor. canRewrite asks every rule and ORs their answers, and onRewritten notifies every
 * rule. The two lookups return the first non-null answer, or null when no rule has one.
 */
package norterex;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A RewriteHandler which composes the list of given rules.
 */
public class CompositeRewriteHandler implements RewriteHandler {
	private final List rules;

	public CompositeRewriteHandler(RewriteHandler... rules) {
		// Fixed-size list view of the varargs array. With no rules, canRewrite is false and both
		// lookups return null.
		this.rules = Arrays.asList(rules);
	}

	@Override
	public boolean canRewrite(@NotNull BranchNode branch, @NotNull PluginInfoRegistrar pir, @NotNull ClientEnvironment repoEnv, boolean useReflog, boolean isMainBranch) {
		// Null arguments are rejected with the zero-based argument position in the message; the
		// other methods below check their arguments the same way.
		if (branch == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (pir == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		if (repoEnv == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}

		boolean res = false;
		Iterator iterator = this.rules.iterator();

		while (iterator.hasNext()) {
			RewriteHandler handler = (RewriteHandler) iterator.next();
			// Each rule gets the result so far in the last argument in place of isMainBranch, and
			// later rules still run after one returns true. Example: rules answering false, true,
			// false receive false, false, true, and the result is true.
			res |= handler.canRewrite(branch, pir, repoEnv, useReflog, res);
		}

		return res;
	}

	@Override
	public void onRewritten(@NotNull BranchNode branch, @NotNull RefIndex refIndex) {
		if (branch == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (refIndex == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}

		Iterator iterator = this.rules.iterator();
		while (iterator.hasNext()) {
			RewriteHandler handler = (RewriteHandler) iterator.next();
			// Every rule is notified; a rule that throws stops the rules after it.
			handler.onRewritten(branch, refIndex);
		}
	}

	@Override
	@Nullable
	public NodeKey getGraphInfo(@NotNull MarkedItem item) {
		if (item == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		Iterator iterator = this.rules.iterator();

		while (iterator.hasNext()) {
			// Order decides: an earlier rule's non-null answer hides any later rule's answer.
			RewriteHandler rule = (RewriteHandler) iterator.next();
			NodeKey graphInfo = rule.getGraphInfo(item);
			if (graphInfo != null) {
				return graphInfo;
			}
		}

		return null;
	}

	@Override
	@Nullable
	public LogRefCategory getBranchInfo(@NotNull GroupItem item) {
		if (item == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		Iterator iterator = this.rules.iterator();

		while (iterator.hasNext()) {
			RewriteHandler handler = (RewriteHandler) iterator.next();
			LogRefCategory category = handler.getBranchInfo(item);
			if (category != null) return category;
		}

		return null;
	}
}
