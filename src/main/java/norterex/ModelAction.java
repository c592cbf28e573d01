/*
 * A callback that FileModel.runInSession invokes with an open session while it holds its write
 * lock.
 */
package norterex;

public interface ModelAction {
   void access(TreeController session);
}
