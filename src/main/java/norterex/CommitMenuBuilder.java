/*
 * Fills a commit row's context menu with one action per ref or per comment found on the row. The
 * public methods first fetch the row from the node and collect candidates, preferring those drawn
 * under the clicked x position. A single candidate becomes one quoted, translated item in the
 * current menu. Several candidates go into a submenu under the context's caption with plain
 * labels. The contexts create the actions and may return null to skip a candidate. Ref menus are
 * limited by the maxRefCount property and fall back to the context's plain action.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.miratra.q.core.prop.IntProperty;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitMenuBuilder {
    /**
     * Read on every menu build with getValue, so changing the property needs no restart.
     */
    private static final IntProperty maxRefCount = new MaxRefCountOption();

    public static void addBranchMenuItems(@Nullable Point point, RepositoryNode node, MenuAccessor menuAccessor, boolean local, boolean remote, boolean tracking, boolean merged, boolean current, @NotNull BranchMenuContext menuContext) {
        if (menuContext == null) {
            throw new IllegalArgumentException("Argument " + 8 + " for @NotNull parameter must not be null");
        }
        LogCommitRow commitRow = node.getCommitRow(false, false);
        if (commitRow == null) {
            // Without a commit row there are no refs to offer, so only the context's generic
            // action is added.
            menuAccessor.addItem(menuContext.getContext());
            return;
        }
        List list = CommitMenuBuilder.collectRefs(point, local, remote, tracking, merged, current, commitRow);
        // No refs, or more than the limit, gives one generic item instead of per-ref items.
        // Example: 25 refs with the default limit of 20 yields the single fallback item.
        if (list.isEmpty() || list.size() > CommitMenuBuilder.maxRefCount.getValue()) {
            menuAccessor.addItem(menuContext.getContext());
            return;
        }
        MenuBuilder menuBuilder = menuAccessor.getMenu();
        boolean single = true;
        if (list.size() > 1) {
            menuBuilder = menuBuilder.addSubmenu(menuContext.getCaption());
            single = false;
        }
        // names occurring more than once get their ref type appended
        Set<String> duplicates = new HashSet<String>();
        Set<String> seen = new HashSet<String>();
        for (BranchName branch : (List<BranchName>)list) {
            String name = branch.getTitle();
            // add returns false for a name already seen. For refs named main, main and dev, the
            // set of duplicates ends up holding only main.
            if (seen.add(name)) continue;
            duplicates.add(name);
        }
        for (BranchName branch : (List<BranchName>)list) {
            String label;
            UiAction uiAction;
            String name = branch.getTitle();
            name = label = single ? "'" + name + "'" : name;
            // Duplicates can only occur when there are several refs, and then labels are unquoted,
            // so the lookup matches the plain title.
            if (duplicates.contains(name)) {
                if (branch.isRemoteTracking(true)) {
                    name = name + " (remote branch)";
                } else if (branch.isBranch()) {
                    name = name + " (branch)";
                } else {
                    // Anything that is neither remote-tracking nor a branch must be a tag; the
                    // assertion documents that the filtered list holds no other kind.
                    Assertions.check(branch.isTag());
                    name = name + " (tag)";
                }
            }
            // Only a single item is translated, and only that item has quotes, which are part of
            // the text passed to translate.
            if ((uiAction = menuContext.createBranchItem(label = single ? menuContext.translate(name) : name, branch, commitRow, node)) == null) continue;
            menuBuilder.addNonDefault(uiAction);
        }
    }

    public static void addCommentMenuItems(@Nullable Point point, RepositoryNode node, MenuBuilder menuBuilder, @NotNull CommentMenuContext menuContext, boolean ownOnly, @NotNull DateFormatSource dateFormatSource) {
        if (menuContext == null) {
            throw new IllegalArgumentException("Argument " + 3 + " for @NotNull parameter must not be null");
        }
        if (dateFormatSource == null) {
            throw new IllegalArgumentException("Argument " + 5 + " for @NotNull parameter must not be null");
        }
        // Asks for the row with the second flag set to true, unlike the ref menu, which passes
        // false.
        LogCommitRow commitRow = node.getCommitRow(false, true);
        if (commitRow == null) {
            return;
        }
        ArrayList<LogEntry2> comments = new ArrayList<LogEntry2>();
        List<LogEntry2> list = CommitMenuBuilder.collectComments(point, commitRow);
        for (LogEntry2 comment : list) {
            // Skips hard entries, disabled entries when ownOnly is set, and entries the context
            // gives no label; this filter runs before the submenu decision, so skipped entries do
            // not force a submenu.
            if (comment.isHard() || ownOnly && !comment.isEnabled() || menuContext.getItemLabel(comment) == null) continue;
            comments.add(comment);
        }
        // Unlike the ref menu, nothing at all is added when no comment qualifies.
        if (comments.isEmpty()) {
            return;
        }
        boolean single = true;
        if (comments.size() > 1) {
            menuBuilder = menuBuilder.addSubmenu(menuContext.getCaption());
            single = false;
        }
        for (LogEntry2 comment : comments) {
            UiAction uiAction;
            // The title combines the word Comment with the entry formatted by the current date
            // options.
            String title = "Comment " + CommentUtils.formatTitleWithDate(comment, dateFormatSource.getOptions());
            String label = single ? "'" + title + "'" : title;
            if ((uiAction = menuContext.createItem(label = single ? menuContext.translate(label) : label, comment, commitRow, node)) == null) continue;
            menuBuilder.addNonDefault(uiAction);
        }
    }

    private static List collectRefs(@Nullable Point point, boolean local, boolean remote, boolean tracking, boolean merged, boolean current, LogCommitRow row) {
        List list = new ArrayList<>();
        // Refs drawn under the clicked column take priority, so clicking one label targets just
        // that ref.
        if (point != null) {
            for (Renderer renderer : (List<Renderer>)row.getIndex().getRowParts(point.x)) {
                Object data = renderer.getData();
                if (!(data instanceof BranchListItem)) continue;
                list.add((BranchListItem)data);
            }
        }
        if (list.isEmpty()) {
            // When nothing is under the point, or no point is given, every ref of the row is
            // offered.
            list = row.getRefs();
        }
        // Filtering runs after the fallback, so a click on a ref the flags exclude can still yield
        // an empty list.
        return BranchListItem.filterItems(list, local, remote, tracking, merged, current, null);
    }

    private static List<LogEntry2> collectComments(@Nullable Point point, LogCommitRow row) {
        ArrayList<LogEntry2> comments = new ArrayList<LogEntry2>();
        // No fallback to all comments: without a point, or with no comment group under it, the
        // result is empty and no comment items appear.
        if (point != null) {
            for (Renderer renderer : (List<Renderer>)row.getIndex().getRowParts(point.x)) {
                Object data = renderer.getData();
                if (!(data instanceof ColumnGroup)) continue;
                for (RowFilter2 entry : (List<RowFilter2>)((ColumnGroup)data).getEntries()) {
                    // Groups may contain other row filters; only LogEntry2 entries are comments.
                    if (!(entry instanceof LogEntry2)) continue;
                    comments.add((LogEntry2)entry);
                }
            }
        }
        return comments;
    }

}
