package norterex;

import java.util.Iterator;
import java.util.List;

final class RowMatcher implements NodeQueryMatcher {
    RowMatcher() {
    }

    @Override
    public boolean matches(KeyedNode node, TextMatcher matcher) {
        LogCommitRow row = (LogCommitRow) node;
        TextSource2 id = row.getCommit();
        if (id == null) {
            return false;
        } else {
            StringBuilder combined = new StringBuilder();
            combined.append(row.getName());
            combined.append('\u0000');
            combined.append(id.getValue());
            combined.append('\u0000');
            combined.append(row.getAuthorEmail());
            combined.append('\u0000');
            combined.append(row.getAuthorName());
            combined.append('\u0000');
            combined.append(row.getCommitterEmail());
            combined.append('\u0000');
            combined.append(row.getCommitterName());
            List branches = row.getRefs();
            Iterator branchIterator = branches.iterator();

            while(branchIterator.hasNext()) {
                BranchListItem branch = (BranchListItem)branchIterator.next();
                combined.append('\u0000');
                combined.append(branch.getName());
            }

            return matcher.doesMatch(combined.toString());
        }
    }
}
