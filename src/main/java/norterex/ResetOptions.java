/*
 * Read-only flags for the merge, keep-index, soft and hard reset modes.
 */
package norterex;

public interface ResetOptions {
    boolean isMerge();

    boolean isKeepIndex();

    boolean isSoft();

    boolean isHard();
}
