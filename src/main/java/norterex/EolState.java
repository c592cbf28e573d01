/*
 * EolDetector's states: scanning, holding a CR, and done after EOF.
 */
package norterex;

enum EolState {
    MAIN,
    RECEIVED_CR,
    FINISHED
}
