/*
 * Detail line writer that labels and prints the SVN repository taken from a ref's SVN tracking
 * info; nothing is written when that info or its repository is absent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SvnRepositoryLine implements InfoWriter {
    private final RefItem refItem;

    SvnRepositoryLine(@NotNull RefItem refItem) {
        this.refItem = refItem;
    }

    @Override
    public void write(@NotNull TextAttributes at) {
        BranchTrackingInfo svn = this.refItem.getSvnInfo();
        if (svn == null) {
            return;
        }

        VcsType repo = svn.getRef();
        if (repo != null) {
            InfoFormat.appendLabel("SVN Repository", at);
            at.setLinkData(repo.toString());
        }
    }

}
