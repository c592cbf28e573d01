/*
 * Progress monitor that ignores numeric progress and forwards text to the owning runner's
 * progressListener.
 */
package norterex;

class TextProgressAdapter2 implements ProgressMonitor {
    final GitCommandRunner owner;

    TextProgressAdapter2(GitCommandRunner owner) {
        this.owner = owner;
    }

    @Override
    public void setProgress(long done, long total) {
    }

    @Override
    public void setText(String text) {
        this.owner.progressListener.setText(text);
    }
}
