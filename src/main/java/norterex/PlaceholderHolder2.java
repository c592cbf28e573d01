/*
 * An empty class; its only shown use is as the parameter type of BranchStateRenderer's package
 * constructor, which ignores it.
 */
package norterex;

class PlaceholderHolder2 {
}
