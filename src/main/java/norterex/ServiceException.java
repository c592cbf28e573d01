/*
 * Checked base exception for the service layer, with an optional cause exception.
 */
package norterex;

@SuppressWarnings("serial")
public class ServiceException extends Exception {
	public ServiceException() {
	}

	public ServiceException(Exception e) {
		super(e);
	}
}
