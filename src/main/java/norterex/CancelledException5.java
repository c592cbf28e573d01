package norterex;

/**
 * GitException.wrap maps SVNCancelException to this type.
 */
public class CancelledException5 extends GitException {
  public CancelledException5(String cause) {
    super(cause);
  }

  public CancelledException5(Throwable cause) {
    super(cause);
  }

  public CancelledException5() {
  }
}
