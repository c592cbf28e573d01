/*
 * Receives the refresh token once the authorization code has been exchanged.
 */
package norterex;

public interface TokenCallback {
    void onToken(String token);

}
