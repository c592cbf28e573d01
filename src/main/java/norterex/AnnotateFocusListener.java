/*
 * Sets the frame's settings active when the frame's task runner starts it and inactive when the
 * runner stops it, only on the SWT thread and only while the frame is not disposed.
 */
package norterex;

class AnnotateFocusListener implements Startable {
    final AnnotateFrame frame;
    
    AnnotateFocusListener(AnnotateFrame frame) {
        super();
        this.frame = frame;
    }
    
    @Override
    public void start() {
        UiThread.checkSwtThread();
        if (frame.isDisposed()) {
            return;
        }
        frame.settings.setActive(true);
    }
    
    @Override
    public void stop() {
        UiThread.checkSwtThread();
        if (frame.isDisposed()) {
            return;
        }
        frame.settings.setActive(false);
    }
}
