/*
 * Marker subtype of ServiceException that adds no members of its own.
 */
package norterex;

@SuppressWarnings("serial")
public class ApiException extends ServiceException {
}
