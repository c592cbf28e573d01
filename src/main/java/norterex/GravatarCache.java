/*
 * Fetches avatar images for email addresses on a background thread and delivers them to UI
 * widgets, caching one CachedIcon per lowercased email. The UI thread calls requestIcon, which
 * either answers from the cache at once or shows a loading image and records the target as
 * pending, then wakes the fetch thread. processRequests takes one pending email at a time, hashes
 * it with MD5, downloads and formats the URLs outside the lock, and then uses syncExec to create
 * the SWT image on the UI thread, cache it and update every waiting target. Both threads share the
 * maps under this object's monitor.
 */
package norterex;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GravatarCache {
   /**
    * Settings are read once, at class load; later changes take effect only in a new process.
    */
   private static final String serverUrl = new AvatarServerUrlProperty().getValue();
   private static final String clickUrl = new AvatarClickUrlProperty().getValue();
   private static final int avatarSize = new AvatarSizeProperty().getValue();
   /**
    * Keys are lowercased emails; the null key is pre-filled with the fallback icon, so null
    * requests never queue.
    */
   private final Map<String, CachedIcon> iconsByEmail;
   /**
    * Keyed by lowercased email, not by hash. It holds the set of targets waiting for that email,
    * and a target is in the set for e exactly when pendingByTarget maps it to e.
    */
   private final Map<String, Set<IconTarget>> pendingByHash;
   private final Map<IconTarget, String> pendingByTarget;
   private final int iconPixelSize;
   private final Image loadingImage;
   private final Image fallbackImage;
   private final HttpProxySettings connectionSettings;
   private final CredentialStore credentials;
   private final Display display;
   private boolean enabled;

   public GravatarCache(@NotNull HttpProxySettings connectionSettings, @NotNull CredentialStore credentials, @NotNull Display display) {
      this.iconsByEmail = new HashMap();
      this.pendingByHash = new HashMap();
      this.pendingByTarget = new HashMap();
      this.enabled = true;
      this.connectionSettings = connectionSettings;
      this.credentials = credentials;
      this.display = display;
      // iconPixelSize is the configured size scaled by the DPI factor; for example, 64 at factor 2
      // gives 128-pixel images and "s=128" in the URL.
      this.iconPixelSize = avatarSize * DpiUtil.getDpiFactor(display);
      Image image = new Image(display, this.iconPixelSize, this.iconPixelSize);
      UiThread.getEventQueue().trackImage(image);
      this.loadingImage = image;
      this.fallbackImage = image;
      this.iconsByEmail.put(null, new CachedIcon(this.fallbackImage, null));
      // The fetch thread runs at minimum priority and as a daemon, so it does not keep the JVM
      // alive; it starts at construction and waits until there is work.
      Thread thread = new GravatarFetchThread(this, "gravatar-fetching-thread");
      thread.setPriority(1);
      thread.setDaemon(true);
      thread.start();
   }

   /**
    * Must run on the SWT thread; the monitor it takes is the one processRequests waits on.
    */
   public synchronized void requestIcon(@Nullable String email, @NotNull IconTarget target) {
      UiThread.checkSwtThread();
      if (email != null) {
         // Locale.US keeps lowercasing independent of the user's locale, so the same address
         // always maps to the same cache key and hash.
         email = email.toLowerCase(Locale.US);
      }

      String normalizedEmail = email;
      if (!this.enabled) {
         log.debug(() -> {
            return "gravatar cache disabled.";
         });
      } else {
         if (log.isDebugEnabled()) {
            log.debug(() -> {
               return "request to set gravatar for "+normalizedEmail+" on "+Debug.identityTag(target);
            });
         }

         // A target re-requested with a different email is first removed from its old pending set,
         // so a late result for the old address cannot overwrite it.
         String pendingEmail = this.pendingByTarget.get(target);
         if (pendingEmail != null) {
            if (pendingEmail.equals(email)) {
               log.debug(() -> {
                  return "ignore, email already pending on "+Debug.identityTag(target);
               });
               return;
            }

            log.debug(() -> {
               return "previous "+pendingEmail+" was pending on "+Debug.identityTag(target);
            });
            Set previousTargets = (Set)this.pendingByHash.get(pendingEmail);
            Assertions.checkNotNull(previousTargets);
            Assertions.check(previousTargets.remove(target));
            this.pendingByTarget.remove(target);
         }

         CachedIcon cachedIcon = this.iconsByEmail.get(email);
         if (cachedIcon != null) {
            log.debug(() -> {
               return "using cached icon for "+normalizedEmail;
            });
            target.setImage(cachedIcon);
         } else {
            // The loading image is shown immediately, and the target is then registered in both
            // maps to keep them in step.
            target.setImage(new CachedIcon(this.loadingImage, null));
            this.pendingByTarget.put(target, email);
            Set targets = (Set)this.pendingByHash.get(email);
            if (targets == null) {
               targets = new HashSet();
               this.pendingByHash.put(email, targets);
            }

            targets.add(target);
            if (log.isDebugEnabled()) {
               log.debug(() -> {
                  return normalizedEmail+" scheduled on "+Debug.identityTag(target);
               });
            }

            // Wakes the fetch thread that is blocked in wait() inside processRequests.
            this.notifyAll();
         }
      }
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   // Runs on the fetching thread: downloads pending avatars and hands them over to the UI thread.
   final void processRequests() {
      try {
         while(true) {
            String email;
            synchronized(this) {
               // The loop re-checks after each wakeup, and wait() releases the monitor so
               // requestIcon can add work meanwhile.
               while(this.pendingByHash.isEmpty()) {
                  this.wait();
               }

               // An arbitrary pending email is chosen, following HashMap order; it stays in the
               // map until the UI handoff, so new requests for it join the same target set rather
               // than starting another fetch.
               email = this.pendingByHash.keySet().iterator().next();
            }

            // While disabled, all pending requests are dropped, and their targets keep the loading
            // image they already show.
            if (!this.enabled) {
               synchronized(this) {
                  log.debug(() -> {
                     return "gravatar cache disabled; clearing pending requests.";
                  });
                  this.pendingByHash.clear();
                  this.pendingByTarget.clear();
               }
            } else {
               // email is never null here, because the null key is always cached and so is never
               // queued. The hashing and the network download run outside the lock, so requestIcon
               // is not blocked during slow fetches.
               String hash = hashEmail(email);
               ImageData imageData;
               String clickTarget;
               if (hash != null) {
                  imageData = this.loadImageData(hash);
                  clickTarget = this.formatUrl(hash, clickUrl, this.iconPixelSize);
               } else {
                  imageData = null;
                  clickTarget = null;
               }

               // syncExec blocks the fetch thread until the UI thread has applied the result, so
               // only one email is in flight at a time.
               UiThread.syncExec(() -> {
                  synchronized(this) {
                     // The SWT Image is created on the UI thread from the ImageData read in the
                     // background.
                     Image loadedImage = imageData != null?new Image(this.display, imageData):null;
                     if (loadedImage != null) {
                        UiThread.getEventQueue().trackImage(loadedImage);
                     }

                     // A failed download still caches the fallback icon under the email, so the
                     // address is not fetched again while this instance lives.
                     Image iconImage = loadedImage != null?loadedImage:this.fallbackImage;
                     CachedIcon icon = new CachedIcon(iconImage, clickTarget);
                     this.iconsByEmail.put(email, icon);
                     log.debug(() -> {
                        return "cached icon for "+email;
                     });
                     Set targets = (Set)this.pendingByHash.get(email);
                     if (targets != null) {
                        Iterator iterator = targets.iterator();

                        while(iterator.hasNext()) {
                           IconTarget pendingTarget = (IconTarget)iterator.next();
                           log.debug(() -> {
                              return "set icon for "+email+" on "+Debug.identityTag(pendingTarget);
                           });
                           // Targets are updated only when an image loaded; on failure they keep
                           // the image set in requestIcon, but they are still removed from the
                           // pending maps.
                           if (loadedImage != null) {
                              pendingTarget.setImage(icon);
                           }

                           this.pendingByTarget.remove(pendingTarget);
                        }

                        this.pendingByHash.remove(email);
                     }
                  }
               });
            }
         }
      } catch (InterruptedException e) {
         log.error("interrupted", e);
      }
   }

   @Nullable
   private ImageData loadImageData(String hash) {
      String url = this.formatUrl(hash, serverUrl, this.iconPixelSize);
      if (url == null) {
         return null;
      } else {
         // Any failure, whether connecting, authenticating or decoding the image, is logged and
         // returns null, which the caller treats as no image.
         try (InputStream stream = ProxyConnections.openConnection(new URL(url), new ConnectionTimeouts(10000, 10000), this.connectionSettings, new HttpAuth(this.credentials, UiThread.getDisplay().getRootParent())).getInputStream()) {
            return new ImageData(stream);
         } catch (Exception e) {
            log.error("could not read "+url, e);
            return null;
         }
      }
   }

   @Nullable
   private String formatUrl(String hash, String pattern, int size) {
      try {
         return MessageFormat.format(pattern, hash, String.valueOf(size));
      } catch (IllegalArgumentException e) {
         log.error("error formatting "+pattern, e);
         return null;
      }
   }

   @Nullable
   private static String hashEmail(String email) {
      // Produces 32 lowercase hex digits from the 16-byte MD5 digest, or null if MD5 or the
      // charset is unavailable.
      byte[] digest = md5(email);
      return digest == null ? null : toHex(digest);
   }

   private static String toHex(byte[] bytes) {
      StringBuilder builder = new StringBuilder();
      byte[] source = bytes;
      int length = bytes.length;

      for(int index = 0; index < length; ++index) {
         byte value = source[index];
         // value >> 4 sign-extends negative bytes, but appendHexDigit masks to 4 bits; for
         // example, for -91 (0xA5), -91 >> 4 is -6, which masks to 10 ("a"), and the low digit is
         // 5, giving "a5".
         appendHexDigit(value >> 4, builder);
         appendHexDigit(value, builder);
      }

      return builder.toString();
   }

   private static void appendHexDigit(int digit, StringBuilder builder) {
      builder.append("0123456789abcdef".charAt(digit & 15));
   }

   @Nullable
   private static byte[] md5(String text) {
      try {
         // The hash is taken over CP1252 bytes, so changing the charset would change the URL of
         // every address with non-ASCII characters.
         return MessageDigest.getInstance("MD5").digest(text.getBytes("CP1252"));
      } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
         return null;
      }
   }

   private static final Logger2 log = LoggerFactory.getLogger("norterex.gravatarCache");
}
