/*
 * Describes the confirmation action for dropping one commit onto another, either as a plain move
 * or as a squash. The constructor wraps both commits as EditableCommitRow against the repository
 * snapshot of the owner's current node cache. The title, subtitle and key change with the squash
 * flag, and the squash texts come from the owner's move-and-squash handler. perform hands both
 * wrapped rows and the flags to that handler.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MoveCommitPrompt implements ActionDescriptor {
    private final boolean showPrompt;
    private final LogCommitRow source;
    private final LogCommitRow target;
    private final boolean squash;
    private final EditableCommitRow sourceRef;
    private final EditableCommitRow targetRef;
    final LogDragAndDropHandler owner;

    public MoveCommitPrompt(final LogDragAndDropHandler owner, final LogCommitRow source, final LogCommitRow target, final boolean showPrompt, final boolean squash) {
        this.owner = owner;
        this.showPrompt = showPrompt;
        this.source = source;
        this.target = target;
        this.squash = squash;
        // Requires the owner's node cache to be present. The repository snapshot is taken once
        // here, so perform works against the state at construction time.
        final GitRepoSnapshot repository = Assertions.checkNotNull(owner.nodeCacheProvider.getNodeCache()).getCurrent().getRepository();
        this.sourceRef = new EditableCommitRow(source, repository);
        this.targetRef = new EditableCommitRow(target, repository);
    }

    @Override
    @NotNull
    public String getTitle() {
        if (this.squash) {
            return "Squash commits";
        }
        return "Move commit";
    }

    @Override
    @NotNull
    public String getSubtitle() {
        if (this.squash) {
            return this.owner.moveSquashHandler.describeAmend(this.sourceRef, this.targetRef);
        }
        return "Do you want to move the commit?";
    }

    @Override
    @NotNull
    public String getKey() {
        if (this.squash) {
            return this.owner.moveSquashHandler.getTitle();
        }
        return "Move";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isVisible() {
        // The action is visible only in squash mode.
        return this.squash;
    }

    @Override
    public void perform() {
        this.owner.moveSquashHandler.performMoveAndSquash(this.sourceRef, this.targetRef, this.showPrompt, this.squash, false, new BaseOutputSource("Move"));
    }
}
