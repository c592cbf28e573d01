/*
 * Writes the text of a log row into a TextAttributes builder. Rows carrying a ref get their ref
 * name, in bold when their scope matches the selectedRefType remembered by GitLogGraph. Other rows
 * get their display text split into plain pieces and links by a splitter chosen for the repository
 * root's attributes, and ForwardingTextSink writes those pieces. Nothing is written while the tree
 * has no root.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FilterRowRenderer implements TextProvider<LogCommitRow> {
    final UrlSplitterCache splitter;
    final GitLogGraph graph;

    FilterRowRenderer(GitLogGraph gitLogGraph, UrlSplitterCache textSplitter) {
        this.graph = gitLogGraph;
        this.splitter = textSplitter;
    }

    @Override
    public void fillText(@NotNull LogCommitRow w, boolean showEmails, @NotNull TextAttributes builder) {
        GitRepoSnapshot root = (GitRepoSnapshot)this.graph.tree.getRoot();
        if (root != null) {
            FileConflictInfo refInfo = w.getRef();
            if (refInfo != null) {
                if (GitLogGraph.SHOW_WORKING_TREE_IN_BOLD) {
                    WtScope refType = refInfo.getFile();
                    // GitLogGraph.onRefsUpdated sets selectedRefType, so when both a working tree
                    // row and an index row exist, only the working tree row is bold.
                    if (refType == this.graph.selectedRefType) {
                        builder.setBold(true);
                    }
                }

                builder.setLinkData(w.getRefName());
            } else {
                // Only when there is neither a working tree nor an index row does the row whose
                // index commit is expanded become bold.
                if (GitLogGraph.SHOW_WORKING_TREE_IN_BOLD && ((LogCommitRow)w.getIndex().getCommit()).isExpanded() && this.graph.selectedRefType == null) {
                    builder.setBold(true);
                }

                if (SystemProps.getBooleanProperty("debug.showFilterProcessingStep", Debug.isMaintainer())) {
                    int depth = w.getDepth();
                    // A negative depth gets no prefix; a depth of 3 writes "[3] " before the row
                    // text.
                    if (depth >= 0) {
                        builder.setLinkData("[" + depth + "] ");
                    }
                }

                String commentUrl = w.getDisplayRef();
                this.splitter.splitterFor(root.getAttributes()).splitUrls(commentUrl, new ForwardingTextSink(this, builder));
            }

        }
    }

    @Override
    public boolean isRightAligned(){ return false; }
}
