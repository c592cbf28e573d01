/*
 * Static helpers that check one selected commit against a template entry in a CommitListModel's
 * commit list. resolveSelection finds the nearest valid commit before or after the template.
 * resolveFixupTarget accepts the template only when its normalized message equals the selected
 * commit's, and normalizeSubject strips a fixup prefix for that comparison. A non-null subject
 * from the model is returned in the result's error slot.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitSelections {

	/**
	 * Resolves the valid commit next to the given template in the commit list.
	 *
	 * @param nodes The selected nodes.
	 * @return A non-null value holding either the resolved commit, an error message or neither.
	 */
	@NotNull
	public static AttributeResult resolveSelection(@NotNull List nodes, @Nullable Object template, CommitListModel model)
	{
		// no template found?
		if (template == null)
			return new AttributeResult(null, null, null);

		// not exactly one node selected?
		if (nodes.size() != 1)
			return new AttributeResult(null, null, null);

		// The single selected node must map to a commit; a node without one gives an empty result.
		Object selectedCommit = model.getCommitOf(nodes.get(0));
		if (selectedCommit == null)
			return new AttributeResult(null, null, null);

		// not valid?
		if (!model.isValidCommit(selectedCommit))
			return new AttributeResult(null, null, model.getSubject(selectedCommit));

		List commits = model.getCommits();

		// outdated commit nodes?
		if (!commits.contains(selectedCommit))
			return new AttributeResult(null, null, "Displayed commits seem to be outdated.");

		// template1 ends as the entry just before the template, and commitBefore as the last valid
		// entry before it. If the template is not in the list, both refer to the list's tail and
		// template2 stays null.
		Object template1 = null;
		Object template2 = null;
		Object commitBefore = null;
		int i = 0;
		while (i < commits.size()) {
			Object element = commits.get(i);
			if (element == template) {
				template2 = element;
				break;
			}

			template1 = element;
			if (model.isValidCommit(template1))
				commitBefore = template1;
			template2 = null;
			i += 1;
		}

		Object commitAfter = null;
		// Resumes at the template's index, so the template itself is the first candidate after it.
		while (i < commits.size()) {
			Object element = commits.get(i);
			if (model.isValidCommit(element)) {
				commitAfter = element;
				break;
			}
			i += 1;
		}

		// no valid commit at all?
		if (commitBefore == null && commitAfter == null)
			return new AttributeResult(null, null, null);

		// same like selected commit?
		if (commitBefore == selectedCommit || commitAfter == selectedCommit)
			return new AttributeResult(null, null, null);

		// neither the template nor its predecessor is valid?
		if (commitBefore != template1 && commitAfter != template2)
			return new AttributeResult(null, null, Assertions.checkNotNull(model.getSubject(template1)));

		// Example: for [A, B, T, C] with template T where only A and C are valid, commitBefore is
		// A, template1 is B, template2 is T and commitAfter is C. A is not B and C is not T, so
		// B's subject has already been returned as an error. When a result does reach this point,
		// the earlier valid commit wins and its flag is false.
		if (commitBefore != null) {
			String subject = model.getSubject(commitBefore);
			if (subject != null)
				return new AttributeResult(null, null, subject);

			return new AttributeResult(commitBefore, false, null);
		}

		Assertions.checkNotNull(commitAfter);
		String subject = model.getSubject(commitAfter);
		if (subject != null)
			return new AttributeResult(null, null, subject);

		// The flag is true only when the chosen commit lies at or after the template.
		return new AttributeResult(commitAfter, true, null);
	}

	public static BlockSplit resolveFixupTarget(@NotNull List selection, @Nullable Object template, CommitListModel model)
	{
		if (template == null)
			return new BlockSplit(null, null);

		// As in resolveSelection, exactly one selected node is required.
		if (selection.size() != 1)
			return new BlockSplit(null, null);

		Object commit = model.getCommitOf(selection.get(0));
		if (commit == null)
			return new BlockSplit(null, null);

		if (!model.isValidCommit(commit))
			return new BlockSplit(null, model.getSubject(commit));

		if (!model.getCommits().contains(commit))
			return new BlockSplit(null, "Displayed commits seem to be outdated.");

		// Selecting the template itself yields no target.
		if (commit == template)
			return new BlockSplit(null, null);

		String error = model.getSubject(template);
		if (error != null)
			return new BlockSplit(null, error);

		// Raw messages are compared after normalization, so a selection whose message is "fixup!
		// Add x" matches a template whose message is "Add x"; two null messages also match.
		if (!Objects.equals(normalizeNullableSubject(model.getRawMessage(commit)), normalizeNullableSubject(model.getRawMessage(template)))) {
			return new BlockSplit(null, null);
		}

		// The template is returned in the first slot as the fixup target.
		return new BlockSplit(template, null);
	}

	@NotNull
	public static String normalizeSubject(@NotNull String subject)
	{
		// Only one leading "fixup! " is removed, so "fixup! fixup! x" still keeps one prefix
		// before trimming.
		if (subject.startsWith("fixup! "))
			subject = subject.substring("fixup! ".length());

		return TextUtils.trimChars(subject, " ", " \r\n\t");
	}

	@Nullable
	private static String normalizeNullableSubject(@Nullable String subject)
	{
		return subject != null ? normalizeSubject(subject) : null;
	}

}
