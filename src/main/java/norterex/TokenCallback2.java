/*
 * Receives a generated token string; GitLabGenerateTokenAction holds one as its connection.
 */
package norterex;

public interface TokenCallback2 {

  void accept(String token);
}
