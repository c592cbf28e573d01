/*
 * A pane host that also gives access to the post-change behavior model.
 */
package norterex;

public interface DiffPanelProvider extends PaneHost {
    PostChangeBehaviorHolder getModel();
}
