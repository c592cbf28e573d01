/*
 * Rebuilds a model tree during FileModel.refresh. It is given a task that notifies listeners and
 * the current refresh count.
 */
package norterex;

public interface ModelRefresher2 {
   void refresh(ModelTree tree, ModelTask task, int refreshCount);
}
