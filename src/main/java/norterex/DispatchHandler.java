/*
 * Binds a merge request entry to a link resolver under GitLab terms, and renders its header as the
 * entry's commit summary styled with the given text attributes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DispatchHandler extends AbstractBinding {
    private final MergeRequestEntry root;

    public DispatchHandler(MergeRequestEntry root, LinkResolver resolver) {
        super(root, resolver, MergeRequestTerms.GITLAB);
        this.root = root;
    }

    @Override
    public void writeHeader(@NotNull TextAttributes constants, @NotNull DateFormatSource formats) {
        CommitSummaryDescribable.writeSummary(root, constants);
    }

}
