/*
 * Decides which git operations a drag in the commit log can trigger, and runs the one that is
 * chosen. canDrop and drop cast the target to LogCommitRow and both go through collectDropActions.
 * That method looks at dragged commits, dragged refs and the HEAD marker and returns providers of
 * move, checkout, reset, ref-update, cherry-pick and rebase actions. drop then queues a task that
 * expands the providers into descriptors and lets the user choose, through a popup menu or dialogs
 * depending on the compact setting.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import com.miratra.q.core.prop.BooleanProperty;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogDragAndDropHandler implements CommitDropListener {
    /**
     * The settings are static, so all handler instances read the same values; each value is
     * queried at the point of use, not stored.
     */
    private static final BooleanProperty allowAllRefsDraggedProp = new AllowAllRefsDraggedProp();
    private static final BooleanProperty compactDropProp = new CompactDropProp();
    private static final BooleanProperty advancedDropOpsProp = new AdvancedDropOpsProp();

    /**
     * One popup per handler; each compact drop dismisses it first, so an earlier tooltip is closed
     * before a new result is shown.
     */
    private final PopupMessage popupMessage = new PopupMessage();
    final RepositoryNode repositoryNode;
    /**
     * Package-private fields, so the action classes and the adapter can reach the node cache,
     * callbacks and stores through their owner reference.
     */
    final NodeCacheProvider nodeCacheProvider;
    private final ViewActionContext actionContext;
    final BranchCallback branchCallback;
    private final RefSettings refSettings;
    final StashSettingsProvider stashSettingsProvider;
    final MoveSquashHandler moveSquashHandler;
    final SuppressionStore suppressionStore;
    private final Control control;

    public LogDragAndDropHandler(@NotNull RepositoryNode repositoryNode, @NotNull NodeCacheProvider nodeCacheProvider, @NotNull ViewActionContext actionContext, @NotNull BranchCallback branchCallback, @NotNull RefSettings refSettings, @NotNull StashSettingsProvider stashSettingsProvider, @NotNull MoveSquashHandler moveSquashHandler, @NotNull SuppressionStore suppressionStore, @NotNull Control control) {
        this.repositoryNode = repositoryNode;
        this.nodeCacheProvider = nodeCacheProvider;
        this.actionContext = actionContext;
        this.branchCallback = branchCallback;
        this.refSettings = refSettings;
        this.stashSettingsProvider = stashSettingsProvider;
        this.moveSquashHandler = moveSquashHandler;
        this.suppressionStore = suppressionStore;
        this.control = control;
    }

    @Override
    @NotNull
    public List filterDraggableObjects(@NotNull List selection) {
        List filtered = new ArrayList<>();
        for (Renderer row : (List<Renderer>) selection) {
            Object data = row.getData();
            if (data instanceof BranchListItem) {
                BranchListItem branch = (BranchListItem) data;
                boolean allow = allowAllRefsDraggedProp.getValue() || branch.isMergeable() || branch.isHeadOnly() || branch.isImportant();
                if (allow) {
                    filtered.add(row);
                }
                // Branch rows never fall through to the HEAD check.
                continue;
            }
            // the HEAD entry is marked by the "HEAD" string instance itself
            if (data == "HEAD") {
                filtered.add(row);
            }
        }
        return filtered;
    }

    public boolean canDropOnto(@NotNull List draggedContent, @NotNull List draggingContent, @NotNull LogCommitRow triggeredCommit, boolean drop) {
        // Nothing can be dropped while the repository node is busy; otherwise any collected entry
        // allows the drop. Entries are counted before they are expanded, so a drop can still end
        // with no descriptors and the "no action" message.
        return !repositoryNode.isBusy() ? (collectDropActions(draggedContent, draggingContent, triggeredCommit, drop).size() > 0 ? true : false) : false;
    }

    public void dropOnto(@NotNull List draggedContent, @NotNull List draggingContent, @NotNull LogCommitRow triggeredCommit, boolean drop) {
        // Actions are collected at once, from the drag state as it is at drop time; the queued
        // runner only expands them into descriptors.
        final List collectedActions = collectDropActions(draggedContent, draggingContent, triggeredCommit, drop);
        actionContext.getTaskQueue().setRunner((t, m, effectiveSettings, monitor) -> {
            final List descriptors = new ArrayList<>();
            // The runner expands every provider into descriptors before it returns the callback,
            // which then works only on that finished list.
            Iterator iterator = (new ArrayList<>(collectedActions)).iterator();

            while (iterator.hasNext()) {
                ActionDescriptorProvider provider = (ActionDescriptorProvider) iterator.next();
                descriptors.addAll(provider.createActions());
            }

            return uiMonitor -> {
                if (compactDropProp.getValue()) {
                    // Dismissing comes before the disposal check, so an old tooltip is closed
                    // either way; the method then stops if the control is gone, because tooltip
                    // and menu both need it.
                    popupMessage.dismiss();
                    if (control.isDisposed()) {
                        return;
                    }

                    if (descriptors.isEmpty()) {
                        popupMessage.showTooltip("There is no action available for this drop operation.", PopupPlacement.CURSOR, false, control, Runnables.EMPTY);
                    } else if (descriptors.size() == 1) {
                        ActionDescriptor descriptor = (ActionDescriptor) descriptors.get(0);
                        if (!descriptor.isEnabled()) {
                            popupMessage.showTooltip("Drop operation " + descriptor.getKey() + " is not possible.", PopupPlacement.CURSOR, false, control, Runnables.EMPTY);
                        } else if (!descriptor.isVisible()) {
                            descriptor.perform();
                        } else {
                            PopupMenus.showPopup((MenuFiller) menu -> {
                                Iterator entries = descriptors.iterator();

                                while (entries.hasNext()) {
                                    ActionDescriptor entry = (ActionDescriptor) entries.next();
                                    // Disabled descriptors are still added to the menu and only
                                    // marked not enabled through setEnabledByUser.
                                    UiAction item = new DropActionMenuItem(this, entry);
                                    item.setName(entry.getTitle());
                                    item.setEnabledByUser(entry.isEnabled());
                                    menu.add(item);
                                }

                                // refreshDirty runs after the action entries, and Cancel is added
                                // after that, so Cancel is the last entry in this menu.
                                menu.refreshDirty();
                                menu.add(new CancelMenuItem(this, "Cancel"));
                            }, control.getDisplay().getCursorLocation(), control.getShell());
                        }
                    } else {
                        // Same menu as in the single visible case, built here for two or more
                        // descriptors.
                        PopupMenus.showPopup((MenuFiller) menu -> {
                            Iterator entries = descriptors.iterator();

                            while (entries.hasNext()) {
                                ActionDescriptor entry = (ActionDescriptor) entries.next();
                                UiAction item = new DropActionMenuItem(this, entry);
                                item.setName(entry.getTitle());
                                item.setEnabledByUser(entry.isEnabled());
                                menu.add(item);
                            }

                            menu.refreshDirty();
                            menu.add(new CancelMenuItem(this, "Cancel"));
                        }, control.getDisplay().getCursorLocation(), control.getShell());
                    }
                } else if (descriptors.isEmpty()) {
                    // Without the compact setting the result is shown in dialogs instead of
                    // tooltips and popup menus.
                    Dialogs.showErrorAsync(DragDropLabel.label(), "Drop not possible.", "There is no action available for this drop operation.", false, monitor);
                } else if (descriptors.size() == 1) {
                    ActionDescriptor descriptor = (ActionDescriptor) descriptors.get(0);
                    if (!descriptor.isEnabled()) {
                        // For a single disabled descriptor, its subtitle is shown as the reason.
                        Dialogs.showErrorAsync(DragDropLabel.label(), "Drop not possible.", descriptor.getSubtitle(), false, uiMonitor);
                    } else {
                        // The dialog gets the descriptor's key along with its title and subtitle;
                        // ConfirmDropAction performs the descriptor only when the user confirms.
                        CheckboxDialog dialog = new CheckboxDialog(DragDropLabel.label(), descriptor.getTitle() + "?", descriptor.getSubtitle(), descriptor.getKey(), false, null, uiMonitor);
                        dialog.showAndRunOnConfirm(new ConfirmDropAction(this, descriptor));
                    }
                } else {
                    // With several descriptors the user picks one in DragDropChoiceDialog, and
                    // ShowDropMenuAction then performs the dialog's selection.
                    DragDropChoiceDialog dialog = new DragDropChoiceDialog(descriptors, uiMonitor);
                    dialog.show(new ShowDropMenuAction(this, dialog));
                }
            };
        });
    }

    /**
     * Builds the entries in a fixed order: the move or squash prompt first, then ref and HEAD
     * actions, then cherry-pick and rebase. With drop true only the move prompt can be returned.
     * Example: one OK commit dragged onto a draggable commit with drop false yields a
     * MoveCommitPrompt for the resolved fixup target; cherry-pick and rebase are added only if
     * advancedDropOpsProp is on.
     */
    private List collectDropActions(List draggedContent, List draggingContent, LogCommitRow triggeredCommit, boolean drop) {
        boolean allowSpecialCommands = refSettings.isAllowCommandsOnSpecialCommits();
        List draggedCommits = new ArrayList<>();
        // Only LogCommitRow entries count as dragged commits; branch rows and the HEAD marker are
        // handled further down.
        Iterator iterator = draggedContent.iterator();

        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof LogCommitRow) {
                draggedCommits.add((LogCommitRow) obj);
            }
        }

        List result = new ArrayList<>();
        List skipActions = findSingleCommitActions(triggeredCommit, draggedCommits, drop);
        // Set even when findSingleCommitActions returns an empty list, and that still blocks
        // cherry-pick unless the advanced setting is on.
        boolean hadMoveOrSquashActions = false;
        if (skipActions != null) {
            result.addAll(skipActions);
            hadMoveOrSquashActions = true;
        }

        if (drop) {
            return result;
        }

        BranchName preferredCherryPickBranch = null;
        // Each qualifying branch overwrites the previous one, so the last dragging branch that
        // passes the special-branch rule wins; the value stays null if none passes.
        iterator = draggingContent.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof BranchListItem) {
                BranchListItem branch = (BranchListItem) obj;
                if (RepositoryNode.isSpecialBranch(branch) && !allowSpecialCommands) {
                    continue;
                }

                preferredCherryPickBranch = branch.getBranch();
            }
        }

        // Without the special-commands setting, a target that has a merge source, an active note
        // or a special flag gets nothing beyond the move prompt collected above.
        if (!allowSpecialCommands) {
            if (triggeredCommit.getMergeSource() != null) {
                return result;
            }

            SnapshotSource snapshotSource = triggeredCommit.getNote();
            if (snapshotSource != null && snapshotSource.isActive()) {
                return result;
            }

            if (RepositoryNode.isSpecialCommit(triggeredCommit)) {
                return result;
            }
        }

        iterator = draggedContent.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof BranchListItem) {
                BranchListItem branch = (BranchListItem) obj;
                // Special branches are skipped here too unless the setting allows them.
                if (!RepositoryNode.isSpecialBranch(branch) || allowSpecialCommands) {
                    result.addAll(refDropActions(branch.getBranch(), triggeredCommit));
                }
            } else if (obj == "HEAD") {
                result.addAll(checkoutActions(triggeredCommit, preferredCherryPickBranch));
            }
        }

        // Cherry-pick and rebase are offered only for dragged commits, when no move or squash
        // applied, or when the advanced property allows them.
        if (!draggedCommits.isEmpty() && (!hadMoveOrSquashActions || advancedDropOpsProp.getValue())) {
            result.addAll(cherryPickActions(draggedCommits, triggeredCommit, preferredCherryPickBranch));
        }

        return result;
    }

    /**
     * Returns null when no move applies: not exactly one dragged commit, a dragged verdict other
     * than OK, or a target that is not draggable. Otherwise it returns a list that is empty when
     * no target resolves, or else holds one provider of a MoveCommitPrompt. With drop it uses
     * resolveSelection and passes its second value as a flag; without drop it uses
     * resolveFixupTarget and passes both flags as true.
     */
    private @Nullable List findSingleCommitActions(LogCommitRow triggeredCommit, List draggedCommits, boolean drop) {
        if (draggedCommits.size() != 1) {
            return null;
        }

        final LogCommitRow draggedCommit = (LogCommitRow) draggedCommits.get(0);
        if (draggedCommit.getListing() == RewriteVerdict.OK && isDraggable(triggeredCommit)) {
            if (drop) {
                final AttributeResult uiState = CommitSelections.resolveSelection(draggedCommits, triggeredCommit, new CommitSelectionAdapter(this));
                final LogCommitRow targetCommit = (LogCommitRow) uiState.getFirst();
                if (targetCommit != null) {
                    // The provider builds the prompt only when the queued runner calls
                    // createActions.
                    return Collections.singletonList((ActionDescriptorProvider) () -> Collections.singletonList(new MoveCommitPrompt(this, draggedCommit, targetCommit, (Boolean) uiState.getSecond(), false)));
                }
            } else {
                final LogCommitRow targetCommit = (LogCommitRow) CommitSelections.resolveFixupTarget(draggedCommits, triggeredCommit, new CommitSelectionAdapter(this)).getFirst();
                if (targetCommit != null) {
                    return Collections.singletonList((ActionDescriptorProvider) () -> Collections.singletonList(new MoveCommitPrompt(this, draggedCommit, targetCommit, true, true)));
                }
            }

            return Collections.emptyList();
        } else {
            return null;
        }
    }

    /**
     * Prefers checking out the preferred branch when it is a real branch that differs from the
     * repository's link. Otherwise it offers a checkout of the target commit. Example: with no
     * link and the current source equal to the target, nothing is offered; with a link set, that
     * same target still gets a commit checkout.
     */
    private List checkoutActions(@NotNull LogCommitRow triggeredCommit, @Nullable BranchName preferredCherryPickBranch) {
        final GraphLogModel model = nodeCacheProvider.getNodeCache();
        if (model == null) {
            return Collections.emptyList();
        }

        GitRepoSnapshot repo = model.getCurrent().getRepository();
        if (preferredCherryPickBranch != null && preferredCherryPickBranch.isBranch() && !Objects.equals(repo.getLink(), preferredCherryPickBranch)) {
            return Collections.singletonList(new CheckoutBranchAction(this, CheckoutStrings.getName(), "Check out branch '" + preferredCherryPickBranch.getTitle() + "'", "This will check out the selected branch.", repo, actionContext, preferredCherryPickBranch));
        } else {
            TextSource2 triggeredSource = triggeredCommit.getCommit();
            if (triggeredSource != null && (repo.getLink() != null || !Objects.equals(repo.getSourceInfo(), triggeredSource))) {
                return Collections.singletonList(new CheckoutCommitAction(this, CheckoutStrings.getName(), "Check out commit " + ShortSha.shortenSource(triggeredSource), "This will check out a detached HEAD.", repo, actionContext, triggeredSource));
            } else {
                return Collections.emptyList();
            }
        }
    }

    /**
     * A dragged branch equal to the repository's link yields a HEAD reset; any other branch yields
     * a ref update.
     */
    private List refDropActions(@NotNull BranchName draggedBranch, @NotNull LogCommitRow triggeredCommit) {
        GraphLogModel model = nodeCacheProvider.getNodeCache();
        if (model == null) {
            return Collections.emptyList();
        }

        GitRepoSnapshot repo = model.getCurrent().getRepository();
        return Objects.equals(draggedBranch, repo.getLink()) ? resetHeadActions(triggeredCommit, repo) : updateRefActions(draggedBranch, triggeredCommit, repo);
    }

    private List resetHeadActions(@NotNull LogCommitRow dc, @NotNull GitRepoSnapshot repo) {
        TextSource2 targetSource = dc.getCommit();
        // No reset is offered when the target has no commit id or its id already equals the
        // repository's current source.
        return targetSource != null && !Objects.equals(targetSource, repo.getSourceInfo()) ? Collections.singletonList(new ResetHeadAction(this, ResetText.getLabel(), "Reset HEAD to " + LogCommitRow.getDisplayLabel(dc), "Your HEAD will be reset to the selected commit. Working tree and Index changes will be stashed away, if required.", repo, actionContext, targetSource)) : Collections.emptyList();
    }

    private List updateRefActions(@NotNull BranchName draggedBranch, @NotNull LogCommitRow dc, @NotNull GitRepoSnapshot repo) {
        // If the target row already carries the dragged branch, nothing is offered; every entry of
        // getRefs is cast to BranchListItem.
        Iterator iterator = dc.getRefs().iterator();

        while (iterator.hasNext()) {
            BranchListItem branch = (BranchListItem) iterator.next();
            if (branch.getBranch().equals(draggedBranch)) {
                return Collections.emptyList();
            }
        }

        TextSource2 source = dc.getCommit();
        return source == null ? Collections.emptyList() : Collections.singletonList(new DropUpdateRefAction(this, "Update Ref", "Set '" + draggedBranch.getTitle() + "' to " + ShortSha.shortenSource(source), "The selected ref will be set to the new commit.", repo, actionContext, draggedBranch, source));
    }

    /**
     * Returns nothing, neither cherry-pick nor rebase, if any dragged commit lacks a commit id, or
     * if special commands are off and any has a merge source or an active note. The target also
     * needs a commit id.
     */
    private Collection cherryPickActions(@NotNull List draggedCommits, @NotNull LogCommitRow dc, @Nullable BranchName preferredCherryPickBranch) {
        GraphLogModel model = nodeCacheProvider.getNodeCache();
        if (model == null) {
            return Collections.emptyList();
        }

        BranchNode current = model.getCurrent();
        Iterator iterator = draggedCommits.iterator();

        while (iterator.hasNext()) {
            LogCommitRow draggedCommit = (LogCommitRow) iterator.next();
            // The setting is read again for each dragged commit, not taken from
            // collectDropActions.
            if (!refSettings.isAllowCommandsOnSpecialCommits()) {
                if (draggedCommit.getMergeSource() != null) {
                    return Collections.emptyList();
                }

                SnapshotSource snapshotSource = draggedCommit.getNote();
                if (snapshotSource != null && snapshotSource.isActive()) {
                    return Collections.emptyList();
                }
            }

            if (draggedCommit.getCommit() == null) {
                return Collections.emptyList();
            }
        }

        TextSource2 source = dc.getCommit();
        if (source == null) {
            return Collections.emptyList();
        } else {
            List actions = new ArrayList<>();
            // When the drag supplied no usable branch, this falls back to the target row's single
            // ref; the cherry-pick is offered only if the result is a branch.
            if (preferredCherryPickBranch == null || !preferredCherryPickBranch.isBranch()) {
                preferredCherryPickBranch = LogCommitRow.findSingleRef(dc);
            }

            if (preferredCherryPickBranch != null && preferredCherryPickBranch.isBranch()) {
                String title = "Cherry-Pick selected commits to " + preferredCherryPickBranch.getTitle();
                String subtitle = "Commits will be cherry-picked to the selected branch.";
                actions.add(new DragCherryPickAction(this, CherryPickTexts.rawName(), title, subtitle, current.getRepository(), actionContext, draggedCommits, preferredCherryPickBranch));
            }

            // a rebase is offered for one or two commits that do not already contain the target
            if (MathUtil.inRange(1L, (long) draggedCommits.size(), 2L) && !LogCommitRow.collectCommitIds(draggedCommits).contains(source)) {
                // Example: two dragged commits whose ids do not include the target's add a
                // RebaseActionFactory; three commits, or any set that includes the target, add
                // none.
                RebaseActionFactory factory = new RebaseActionFactory(draggedCommits, dc, model, branchCallback, actionContext);
                actions.add(factory);
            }

            return actions;
        }
    }

    /**
     * Rows with OK, MERGE_COMMIT_OR_BELOW or NOT_GIT_FLOW_BRANCH count as draggable; a null
     * verdict or any other verdict does not.
     */
    private static boolean isDraggableKind(LogCommitRow dc) {
        RewriteVerdict kind = dc.getListing();
        return kind == RewriteVerdict.OK || kind == RewriteVerdict.MERGE_COMMIT_OR_BELOW || kind == RewriteVerdict.NOT_GIT_FLOW_BRANCH;
    }

    @Override
    public void drop(@NotNull List draggedContent, @NotNull List draggingContent, @NotNull Object commitTargetReference, boolean drop) {
        // The target reference must be a LogCommitRow, since any other type fails the cast;
        // canDrop has the same requirement.
        dropOnto(draggedContent, draggingContent, (LogCommitRow) commitTargetReference, drop);
    }

    @Override
    public boolean canDrop(@NotNull List draggedContent, @NotNull List draggingContent, @NotNull Object commitTargetReference, boolean drop) {
        return canDropOnto(draggedContent, draggingContent, (LogCommitRow) commitTargetReference, drop);
    }

    /**
     * Package-visible entry for CommitSelectionAdapter, applying the same rule as isDraggableKind.
     */
    static boolean isDraggable(LogCommitRow dc) {
        return isDraggableKind(dc);
    }
}
