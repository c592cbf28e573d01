/*
 * Empty class, only passed as the ignored last argument of SerialTaskRunner's package constructor.
 */
package norterex;

class SerialTaskMarker {
}
