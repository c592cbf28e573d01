/*
 * Empty class, only passed as the ignored last argument of QueuedTask's package constructor.
 */
package norterex;

class ReservedTaskMarker {
}
