/*
 * Factory for one Persistable; DefaultRegistry stores creators by identifier and calls them from
 * create.
 */
package norterex;

/** @see DefaultRegistry */
public interface Creator {
    Persistable create() throws ValidationException;
}
