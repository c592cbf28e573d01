/*
 * Callback that FrameManager notifies from addFrame and removeFrame.
 */
package norterex;

public interface FrameManagerListener {
    void frameAdded(WindowFrame windowFrame);

    void frameRemoved(WindowFrame windowFrame);

}
