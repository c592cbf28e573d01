/*
 * Keeps a source and a target FileSet map, each created empty when the holder is built.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class RefStateHolder {

    private final FileSet sourceRefs;
    private final FileSet targetRefs;

    public RefStateHolder() {
        sourceRefs = FileSet.create();
        targetRefs = FileSet.create();
    }

    public void validateRefs(@NotNull TextSource2 target, @NotNull BranchList branches) {
    }
}
