/*
 * Tells the log parser which frame list of the thread section it is reading.
 */
package norterex;

enum FrameSection {
    STACK,
    NATIVE,
    JAVA,
    COMPILE_TASK;
}
