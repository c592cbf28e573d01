/*
 * Empty marker interface, implemented by CompletionPopup; it declares no methods.
 */
package norterex;

public interface PopupSupport {

}
