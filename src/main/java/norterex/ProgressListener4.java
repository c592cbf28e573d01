/*
 * Callback for step-wise progress: each call reports one more step done.
 */
package norterex;

public interface ProgressListener4 {

  void increaseProgress();
}
