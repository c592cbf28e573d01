/*
 * Adds a resolved action to the given builder; MenuPresenter sends every action it resolves
 * through here.
 */
package norterex;

public class ItemEmitter {
    public void emit(final UiAction action, final SubMenuBuilder builder) {
        builder.addAction(action);
    }
}
