/*
 * Empty class; its only shown use is as a parameter type of the LockGuard constructor.
 */
package norterex;

class LockToken {

}
