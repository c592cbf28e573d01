/*
 * Empty package-private class with only a no-argument constructor.
 */
package norterex;

class Marker4 {
    Marker4() {
    }
}
