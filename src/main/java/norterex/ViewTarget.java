/*
 * Names the two views, main and log, whose visibility Repository.updateVisibility tracks
 * separately.
 */
package norterex;

public enum ViewTarget {
    main,
    log
}
