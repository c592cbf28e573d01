/*
 * Start and stop callbacks that SlideTransition fires around each slide.
 */
package norterex;

public interface Phase {
  void start();

  void stop();
}
