/*
 * Fills the link data of a revision's label with its raw name when the revision has no key, and
 * with its ref name otherwise. The isHot flag does not change the result, and labels are not
 * right-aligned.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RefLabelWriter implements TextProvider {

    final RefTreePanel owner;

    RefLabelWriter(RefTreePanel owner) {
        this.owner = owner;
    }

    public void appendLabel(@NotNull GraphRevision revision, boolean isHot, @NotNull TextAttributes message) {
        if (revision.getKey() == null) {
            message.setLinkData(revision.getRawName());
        } else {
            message.setLinkData(revision.getRefName());
        }
    }

    @Override
    public boolean isRightAligned() {
        return false;
    }

    @Override
    public void fillText(@NotNull Object object, boolean isHot, @NotNull TextAttributes builder) {
        // The cast means fillText accepts only GraphRevision objects.
        appendLabel((GraphRevision) object, isHot, builder);
    }
}
