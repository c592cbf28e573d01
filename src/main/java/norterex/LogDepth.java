/*
 * Three log depths whose toString returns a label equal to the constant's name.
 */
package norterex;

enum LogDepth {
    completelyWithTags("completelyWithTags"),
    completely("completely"),
    snapshot("snapshot");

    final String label;

    LogDepth(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
