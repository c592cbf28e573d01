/*
 * Immutable holder for one line of an ignore file, kept exactly as read.
 */
package norterex;

final class IgnoreLine {
    private final String text;

    public IgnoreLine(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }
}
