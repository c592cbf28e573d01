package norterex;

public interface Credentials2 {
  String getUserName();

  String getPassword();

  /**
   * Throws NorteRexException when recording whether the credentials were accepted fails.
   */
  void setAccepted(boolean accepted) throws NorteRexException;
}
