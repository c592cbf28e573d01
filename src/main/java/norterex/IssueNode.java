/*
 * Named entry for an issue tracker source that also remembers the issue a user picked and the list
 * it was picked from. Identity rests on name and source, and the selection is mutable state kept
 * alongside.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IssueNode {
    private final BugtraqUrl source;
    private final String name;
    private final String title;
    private JiraIssue selectedIssue;
    private List selectionList;

    public IssueNode(@NotNull String iname, @NotNull String ititle, @NotNull BugtraqUrl isource) {
        this.title = ititle;
        this.source = isource;
        this.name = iname;
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public int hashCode() {
        // Hashes the name alone, which stays consistent with equals because equal nodes always
        // share a name.
        return this.name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Exact class match, so a subclass instance never equals a plain IssueNode.
        if (obj != null && this.getClass() == obj.getClass()) {
            IssueNode other = (IssueNode)obj;
            return this.source.equals(other.source) && this.name.equals(other.name);
        } else {
            return false;
        }
    }

    @NotNull
    public BugtraqUrl getSource() {
        return this.source;
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    @NotNull
    public String getTitle() {
        return this.title;
    }

    public void setSelection(@NotNull JiraIssue selectedIssue, @NotNull List selectionList) {
        this.selectedIssue = selectedIssue;
        // Copies the list so later changes to the caller's list don't alter the stored selection.
        this.selectionList = new ArrayList(selectionList);
    }

    @Nullable
    public JiraIssue getSelectedIssue() {
        return this.selectedIssue;
    }

    @Nullable
    public List getSelectionList() {
        return this.selectionList;
    }
}
