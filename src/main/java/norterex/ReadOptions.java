package norterex;

import java.nio.charset.Charset;

/**
 * Wrapper Class for the options of source file reading
 */
public final class ReadOptions {

  /**
   * The shown updaters fill this from the model's ignore-blank-lines flag.
   */
  final boolean option;
  final Charset charset;

  /**
   * Prepares ReadOptions
   * @param option option of reading source file
   * @param charset character set of reading source file
   */
  public ReadOptions(boolean option, Charset charset) {
    this.option = option;
    this.charset = charset;
  }
}
