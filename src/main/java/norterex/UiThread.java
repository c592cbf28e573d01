/*
 * Creates the application's single SWT Display, remembers its creating thread as the UI thread,
 * and moves work from other threads onto it. createDisplay must run first, on the thread that
 * later calls runEventLoop. The exec helpers read display under the class lock, drop work with a
 * log message once it is gone, skip it when a given Disposable reports disposed, and rethrow
 * failures wrapped in a RegistrationException built on the calling thread. disposeDisplay clears
 * the field first, then disables shells, runs shutdown hooks and disposes the display. Static
 * color helpers blend and rescale RGB values.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TaskBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UiThread {

   /**
    * Read once at class load; decides in createDisplay whether an outdated SWT version ends the
    * process.
    */
   private static final boolean abortOnOutdated = new AbortOnOutdatedProp().getValue();
   /**
    * Created by createDisplay and set back to null by the display's dispose hook after disposeAll.
    */
   private static EventQueue eventQueue;
   private static Thread uiThread;
   private static Display display;
   private static String swtVersion;
   /**
    * Created on the first scheduleTaskBar call, bound to the display current at that time.
    */
   private static ShellActivationTracker taskBarQueue;
   /**
    * Set at the end of createDisplay and returned by getDisplay; null until then.
    */
   private static DialogStack taskRunner;

   public static Display createDisplay( @NotNull String applicationName, @Nullable final String logDir ) {
      // Only one display may exist at a time; disposeDisplay clears the field, which allows a
      // later call again.
      Assertions.check(display == null);
      // Each default below is written only when the property is unset, so values given at launch
      // take precedence.
      if(SystemProps.getSystemProperty("org.eclipse.swt.accessibility.UseIA2") == null) {
         System.getProperties().put("org.eclipse.swt.accessibility.UseIA2", "false");
      }

      if(Platform2.isLinux() && SystemProps.getSystemProperty("org.eclipse.swt.internal.gtk.cairoGraphics") == null) {
         System.getProperties().put("org.eclipse.swt.internal.gtk.cairoGraphics", "false");
      }

      // Auto scaling is turned off unless it was set explicitly or DpiUtil reports DPI scaling as
      // active.
      if(System.getProperties().get("swt.autoScale") == null && !DpiUtil.dpiScalingActive) {
         System.getProperties().put("swt.autoScale", "false");
      }

      Display.setAppName(applicationName);
      boolean detectLeaks = SystemProps.getBooleanProperty("ui.detectLeaks", false);
      Display display;
      // A tracking DeviceData is used only when leak detection or handle logging is requested, so
      // the display records the resources it allocates for those tools.
      if(!detectLeaks && logDir == null) {
         display = new Display();
      } else {
         DeviceData deviceData = new DeviceData();
         deviceData.tracking = true;
         display = new Display(deviceData);
         if(detectLeaks) {
            new LeakDetector().start();
         }

         if(logDir != null) {
            // period in seconds, converted to milliseconds
            int period = SystemProps.getIntProperty("ui.handle.logger.period", 1, 3600, 60) * 1000;
            display.timerExec(period, new HandleMonitor(display, logDir, period));
         }
      }

      Logger2 logger = LoggerFactory.getLogger("gui.swt");
      if (Platform2.isLinux()) {
         logger.info("Used GTK version: " + System.getProperty("org.eclipse.swt.internal.gtk.version"));
         logger.info("Used GTK theme  : " + System.getProperty("org.eclipse.swt.internal.gtk.theme"));
      }

      // The version comes from version.txt found through the Display class; a leading "version "
      // is stripped and the rest trimmed, and read failures are only logged, leaving swtVersion
      // null.
      URL versionURL = ClassUtils.getJarResourceUrl(display.getClass(), "/version.txt");
      if(versionURL != null) {
         try {
            try (InputStream stream = versionURL.openStream()) {
               swtVersion = FileUtils2.readString(stream, "UTF-8");
            }

            String versionPrefix = "version ";
            if(swtVersion.startsWith(versionPrefix)) {
               swtVersion = swtVersion.substring(versionPrefix.length()).trim();
            }

            logger.info("Using SWT " + swtVersion);
         } catch (IOException e) {
            logger.error("Could not read version from " + versionURL, e);
         }
      } else {
         logger.error("No version.txt found in SWT.jar");
      }

      // A missing version counts as outdated, as does one comparing below "4.700"; with the abort
      // setting the display is disposed and the JVM exits with -1, otherwise only a warning is
      // printed.
      if(swtVersion == null || Comparisons.compareVersions(swtVersion, "4.700") < 0) {
         if(abortOnOutdated) {
            System.err.println("Outdated SWT version detected! Aborting.");
            disposeDisplay();
            System.exit(-1);
         }

         System.err.println("Outdated SWT version detected. Use at your own risk!");
      }

      // Both fields are written under the class lock that the synchronized isSwtThread and the
      // exec helpers also take, so readers see them together.
      synchronized(UiThread.class) {
         uiThread = Thread.currentThread();
         UiThread.display = display;
      }

      eventQueue = new EventQueue(display);
      // The event queue is torn down with the display, so getEventQueue returns null afterwards.
      display.disposeExec(() -> {
         eventQueue.disposeAll();
         eventQueue = null;
      });
      // The wheel listener is installed only on the win32 SWT platform.
      if(SWT.getPlatform().equals("win32")) {
         MouseWheelFixListener.install(display);
      }

      DpiUtil.logMonitors(display, logger);
      DpiUtil.logSystemColors(display, logger);
      taskRunner = new DialogStack();
      return display;
   }

   /**
    * Clears the field under the lock before any work, so a second call returns at once and later
    * exec requests from other threads are dropped; shells are disabled before the shutdown hooks
    * run, and the captured display is disposed last, with failures only logged.
    */
   public static void disposeDisplay() {
      Display disposed;
      synchronized(UiThread.class) {
         disposed = display;
         display = null;
         if(disposed == null) {
            return;
         }
      }

      syncExecOn(() -> {
         Shell[] shells = disposed.getShells();
         for (Shell shell: shells) {
            if(!shell.isDisposed()) {
               shell.setEnabled(false);
            }
         }
      }, null, disposed);

      ShutdownHooks.runHooks();
      syncExecOn(() -> {
         try {
            disposed.dispose();
         } catch (Exception e) {
            logger().error("failed to dispose display", e);
         }
      }, null, disposed);
   }

   public static String getSwtVersion() {
      // Gives "???" when no version could be read.
      return swtVersion != null?swtVersion:"???";
   }

   public static EventQueue getEventQueue() {
      return eventQueue;
   }

   /**
    * Returns the DialogStack built by createDisplay, or null before that.
    */
   public static DialogStack getDisplay() {
      return taskRunner;
   }

   /**
    * Prints the stack trace before throwing so the report appears even if a caller catches the
    * exception.
    */
   public static void checkSwtThread() {
      if(!isSwtThread()) {
         RegistrationException exception = new RegistrationException("SWT thread expected, current thread: " + Thread.currentThread());
         exception.printStackTrace();
         throw exception;
      }
   }

   public static void checkNoSwtThread() {
      if(isSwtThread()) {
         RegistrationException exception = new RegistrationException("No SWT thread expected");
         exception.printStackTrace();
         throw exception;
      }
   }

   /**
    * The control's isDisposed method serves as the Disposable, checked on the UI thread just
    * before the runnable runs.
    */
   public static void syncExecUnlessDisposed( @NotNull Runnable runnable, @NotNull Control control ) {
      syncExecUnless(runnable, control::isDisposed);
   }

   /**
    * The display is only read under the lock; if it is already null, syncExecOn drops the work
    * with a warning unless the caller is on the UI thread itself.
    */
   public static void syncExecUnless( @NotNull Runnable runnable, @NotNull Disposable disposable ) {
      Display target;
      synchronized(UiThread.class) {
         target = display;
      }

      syncExecOn(runnable, disposable, target);
   }

   public static void syncExec( @NotNull Runnable runnable ) {
      Display target;
      synchronized(UiThread.class) {
         target = display;
      }

      syncExecOn(runnable, null, target);
   }

   /**
    * Unlike the sync variants these return at once; the disposed check happens only when the
    * runnable is dequeued on the UI thread.
    */
   public static void asyncExecUnlessDisposed( @NotNull Runnable runnable, @NotNull Control control ) {
      asyncExecIfAlive(runnable, control::isDisposed);
   }

   public static void asyncExecUnless( @NotNull Runnable runnable, @NotNull Disposable disposable ) {
      asyncExecIfAlive(runnable, disposable);
   }

   public static void asyncExec( @NotNull Runnable runnable ) {
      asyncExecIfAlive(runnable, null);
   }

   /**
    * On the UI thread the factory runs directly; elsewhere it runs inside syncExec, blocking the
    * caller until the EvaluatingRunnable holds the result.
    */
   @Nullable
   public static <T> T syncCreate( @NotNull ObjectFactory<T> factory ) {
      if(isSwtThread()) {
         return factory.createObject();
      } else {
         EvaluatingRunnable deferred = new EvaluatingRunnable(() -> factory.createObject());
         syncExec(deferred);
         return (T)deferred.get();
      }
   }

   /**
    * Same pattern as syncCreate for a CacheKey; a given Disposable makes the evaluation skip once
    * it reports disposed.
    */
   @Nullable
   public static Object syncEvaluate( @NotNull CacheKey key, @Nullable Disposable disposable ) {
      if(isSwtThread()) {
         return key.evaluate();
      } else {
         EvaluatingRunnable result = new EvaluatingRunnable(key);
         if(disposable != null) {
            syncExecUnless(result, disposable);
         } else {
            syncExec(result);
         }

         return result.get();
      }
   }

   /**
    * Must be called on the UI thread; with no display the runnable is dropped and only logged.
    */
   public static void timerExec( int ms, @NotNull Runnable runnable ) {
      checkSwtThread();
      if(display == null) {
         logger().info("runnable ignored - timer");
      } else {
         display.timerExec(ms, runnable);
      }
   }

   /**
    * Synchronized on the class like the writes in createDisplay, so the uiThread read is current;
    * disposeDisplay does not clear uiThread.
    */
   public static synchronized boolean isSwtThread() {
      return isSwtThread(Thread.currentThread());
   }

   public static synchronized boolean isSwtThread( Thread thread ) {
      return uiThread != null && uiThread == thread;
   }

   /**
    * Dispatches events until the display is disposed, sleeping when none is pending; every
    * Throwable is reported and the loop keeps running. The display is read once, so createDisplay
    * must have run first.
    */
   public static void runEventLoop() {
      Display localDisplay = display;

      while(!localDisplay.isDisposed()) {
         try {
            if(!localDisplay.readAndDispatch()) {
               localDisplay.sleep();
            }
         } catch (Throwable e) {
            UncaughtErrorReporter.report(e);
         }
      }
   }

   public static void beep() {
      checkSwtThread();
      if(display != null) {
         display.beep();
      }
   }

   /**
    * Must run on the UI thread; listeners accumulate in one tracker bound to the display present
    * at the first call.
    */
   public static void scheduleTaskBar( @NotNull ShellActivationListener listener ) {
      checkSwtThread();
      if(taskBarQueue == null) {
         taskBarQueue = new ShellActivationTracker(display);
      }

      taskBarQueue.addListener(listener);
   }

   /**
    * Clamps the coefficient to 0..1, then interpolates each channel linearly from color1 toward
    * color2, rounds and clamps to 0..255; e.g. red 200 and 100 at 0.25 give 200*0.75 + 100*0.25 =
    * 175.
    */
   public static RGB blend( Color color1, Color color2, double coefficient ) {
      coefficient = MathUtil.clamp(0.0D, coefficient, 1.0D);
      int newRed = MathUtil.clamp(0, BitUtils.roundToInt((double)color1.getRed() * (1.0D - coefficient) + (double)color2.getRed() * coefficient), 255);
      int newGreen = MathUtil.clamp(0, BitUtils.roundToInt((double)color1.getGreen() * (1.0D - coefficient) + (double)color2.getGreen() * coefficient), 255);
      int newBlue = MathUtil.clamp(0, BitUtils.roundToInt((double)color1.getBlue() * (1.0D - coefficient) + (double)color2.getBlue() * coefficient), 255);
      return new RGB(newRed, newGreen, newBlue);
   }

   /**
    * Keeps the hue and multiplies saturation and brightness by the two factors, clamping each to
    * 0..1; e.g. brightness 0.8 with factor 1.5 becomes 1.0.
    */
   public static RGB adjustSaturationAndBrightness( RGB rgb, double saturationDelta, double brightnessDelta ) {
      float[] hsb = rgb.getHSB();
      return new RGB(hsb[0], MathUtil.clamp(0.0F, (float)((double)hsb[1] * saturationDelta), 1.0F), MathUtil.clamp(0.0F, (float)((double)hsb[2] * brightnessDelta), 1.0F));
   }

   public static RGB adjustColor( Color color, double altSaturation, double altBrightness ) {
      return adjustSaturationAndBrightness(color.getRGB(), altSaturation, altBrightness);
   }

   /**
    * Returns null without a display or when SWT reports ERROR_NO_HANDLES, which is logged; any
    * other SWTError is rethrown.
    */
   @Nullable
   public static synchronized TaskBar getTaskBar() {
      if(display == null) {
         return null;
      } else {
         try {
            return display.getSystemTaskBar();
         } catch (SWTError error) {
            if(error.code != SWT.ERROR_NO_HANDLES) {
               throw error;
            } else {
               logger().warn("Could not get system taskbar - ignored", error);
               return null;
            }
         }
      }
   }

   /**
    * UI thread only; gives null once the display is gone.
    */
   @Nullable
   public static Cursor getSystemCursor( int id ) {
      checkSwtThread();
      return display != null?display.getSystemCursor(id):null;
   }

   /**
    * The lock is held while queuing, so disposeDisplay cannot clear the display between the null
    * check and asyncExec; an Exception from the runnable becomes the cause of the
    * RegistrationException built below.
    */
   private static void asyncExecIfAlive( @NotNull Runnable runnable, @Nullable Disposable disposable ) {
      synchronized(UiThread.class) {
         if(display == null) {
            logger().warn("runnable ignored - later");
            return;
         }

         // created here so that a failure reports the caller's stack
         final RegistrationException origin = new RegistrationException();
         display.asyncExec(() -> {
            try {
               if (disposable != null && disposable.isDisposed()) {
                  return;
               }
               runnable.run();
            } catch(Exception e) {
               origin.initCause(e);
               throw origin;
            }
         });
      }
   }

   /**
    * On the UI thread the runnable runs inline, with exceptions passing through unwrapped;
    * elsewhere the caller blocks in target.syncExec, and a null target means the work is dropped
    * with a warning.
    */
   private static void syncExecOn( @NotNull Runnable runnable, @Nullable Disposable disposable, @Nullable Display target ) {
      if(isSwtThread()) {
         if(disposable == null || !disposable.isDisposed()) {
            runnable.run();
         }
      } else {
         if(target == null) {
            logger().warn("runnable ignored - thread");
            return;
         }

         final RegistrationException origin = new RegistrationException();
         target.syncExec(() -> {
            if(disposable == null || !disposable.isDisposed()) {
               try {
                  runnable.run();
               } catch(Exception e) {
                  origin.initCause(e);
                  throw origin;
               }
            }
         });
      }
   }

   /**
    * Uses the "q.swt" logger, distinct from the "gui.swt" logger that createDisplay writes its
    * startup details to.
    */
   private static Logger2 logger() {
      return LoggerFactory.getLogger("q.swt");
   }
}
