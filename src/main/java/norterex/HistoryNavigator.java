/*
 * Keeps back and forward history of blame positions. The last back-stack element is the current
 * position, and the first forward-stack element is the next one to return to. A listener on
 * "model-data-changed" records the model's previous blame file, unless the change came from this
 * navigator's own navigation. It clears both stacks when the blame generation changes. The back
 * and forward actions read the stacks directly and are refreshed after every change.
 */
package norterex;

import java.util.LinkedList;

public class HistoryNavigator {
    private final BlameModel model;
    final LinkedList backStack = new LinkedList();
    final LinkedList forwardStack = new LinkedList();
    private final UiAction backAction;
    private final UiAction forwardAction;
    /**
     * Greater than zero while navigateTo is calling into the model, so events raised by that call
     * are not recorded.
     */
    private int navigationDepth;
    private int lastModelVersion = 0;

    public HistoryNavigator(BlameModel model, RepositoryCache cache, DateFormatSource df) {
        this.model = model;
        model.getEventBus().subscribe(param -> {
            // changes caused by our own navigation are not recorded
            if (this.navigationDepth > 0) {
                return;
            }
            int modelBlameGeneration = model.getBlameGeneration();
            // lastModelVersion starts at 0, so the first event with a nonzero generation also
            // clears the stacks.
            if (this.lastModelVersion != modelBlameGeneration) {
                this.backStack.clear();
                this.forwardStack.clear();
                this.lastModelVersion = modelBlameGeneration;
            }

            AnchoredValue v = model.getPreviousBlameFile();
            if (v == null) {
                return;
            }
            this.recordEntry(v);
        }, new String[]{"model-data-changed"});
        this.backAction = new HistoryBackAction(this, "Back", cache, df);
        this.forwardAction = new ForwardAction(this, "Forward");
        // Sets the initial enabled state of both actions to match the empty stacks.
        this.updateActions();
    }

    public void goBack() {
        if (this.backStack.size() < 2) {
            return;
        }
        // With back [A,B,C] and forward [], this leaves back [A,B] and forward [C], then navigates
        // to B.
        AnchoredValue removed = (AnchoredValue)this.backStack.removeLast();
        this.forwardStack.add(0, removed);
        AnchoredValue destValue = (AnchoredValue)this.backStack.getLast();
        this.navigateTo(destValue);
    }

    public void goForward() {
        if (this.forwardStack.size() < 1) {
            return;
        }
        // Moves the front of the forward stack onto the end of the back stack, where it becomes
        // the current position.
        AnchoredValue oldValue = (AnchoredValue)this.forwardStack.removeFirst();
        this.backStack.add(oldValue);
        this.navigateTo(oldValue);
    }

    public UiAction getBackAction() {
        return this.backAction;
    }

    public UiAction getForwardAction() {
        return this.forwardAction;
    }

    final void navigateTo(AnchoredValue v) {
        ++this.navigationDepth;
        try {
            this.model.setBlamePosition(v, null, false, false);
        }
        finally {
            --this.navigationDepth;
        }
        this.updateActions();
    }

    private void recordEntry(AnchoredValue v) {
        // An entry equal to the current position is not added again, so repeated events leave no
        // duplicates.
        if (this.backStack.size() > 0 && ((AnchoredValue)this.backStack.get(this.backStack.size() - 1)).equals(v)) {
            return;
        }
        this.backStack.add(v);
        // Recording a new position discards the forward history, as goForward could otherwise move
        // to a stale branch.
        this.forwardStack.clear();
        this.updateActions();
    }

    private void updateActions() {
        this.backAction.refreshEnabled();
        this.forwardAction.refreshEnabled();
    }
}
