/*
 * Caches and owns SWT resources for one Display: fonts derived from the system font, images read
 * from jar resources, greyed copies of images, sliced tile images, and colors and fonts looked up
 * by descriptor. Every cache is filled lazily on first request, and most getters first check that
 * they run on the SWT thread. Image reading goes through readImageData, which ends the process
 * when a resource is missing. disposeAll disposes every created, cached or tracked resource except
 * the display's own system font. Under DPI scaling, images carry a normal and a "-2" variant
 * chosen per zoom.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageDataProvider;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides features for resource lifecycle management.
 */
public final class EventQueue {
  /**
   * Platform fallback family, used only when the configured monospace family is null.
   */
  public static final String monospaceFamily =
    Platform2.isLinux() ? "Monospace" : (Platform2.isMac() ? "Monaco" : "Courier New");
  /**
   * Read once at class load; may be null, in which case getMonospaceFont falls back to
   * monospaceFamily.
   */
  private static final String defaultFamily = (new MonospaceFontNameProp()).getValue();
  public static final int baseFontSize = Platform2.isMac() ? 11 : 10;
  /**
   * Assigned in the static block at the end of the class, from the size property with baseFontSize
   * as its default.
   */
  private static final int scaledFontSize;
  /**
   * When true, getSmallFont returns the system font itself instead of a shrunken copy.
   */
  private static final boolean useSystemFont;
  /**
   * Fonts made by createFont (default, small and monospace), disposed in disposeAll.
   */
  private final Collection disposables;
  /**
   * Keyed by the name alone, so the first loadImage call for a name decides whether scaled
   * variants are included; later calls get that same image whatever their flag.
   */
  private final Map imagesByName;
  /**
   * Maps a source image to its greyed copy made by getDisabledImage.
   */
  private final Map imagesByImage;
  /**
   * Tiles from loadTiles and images passed to trackImage; a set, so an image tracked twice is
   * disposed once.
   */
  private final Set extraImages;
  /**
   * Colors and fonts looked up by descriptor key; a repeated equal key returns the cached object.
   */
  private final Map colors;
  private final Map fonts;
  private final Display display;
  /**
   * DPI factor; resolveImagePath picks the "-2.png" file only when it equals 2.
   */
  private final int scale;
  private Font defaultFont;
  private Font smallFont;
  private Font systemFont;
  private Font monospaceFont;

  EventQueue(@NotNull Display display) {
    if (display == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      this.disposables = new ArrayList();
      this.imagesByName = new HashMap();
      this.imagesByImage = new HashMap();
      this.extraImages = new HashSet();
      this.colors = new HashMap();
      this.fonts = new HashMap();
      this.display = display;
      // The factor is read once, so it stays fixed for the life of this queue.
      this.scale = DpiUtil.getDpiFactor(display);
    }
  }

  /**
   * Returns a bold variant of the system font, or a larger one if the system font is already bold.
   */
  @NotNull
  public Font getDefaultFont() {
    UiThread.checkSwtThread();
    if (this.defaultFont == null) {
      FontData data = this.getSystemFont().getFontData()[0];
      // Height is kept as a float so the enlarged size can be fractional, which createFont
      // preserves.
      float height = data.height;
      int style = data.getStyle();
      // Bit 1 is the SWT bold flag: a non-bold system font just gains bold, keeping its height.
      if ((style & 1) == 0) {
        style |= 1;
      } else {
        // An already bold font grows instead: 12 becomes 13, while 18 becomes 18 * 10 / 9 = 20.
        height = height < 13.0F ? height + 1.0F : height * 10.0F / 9.0F;
      }

      // createFont adds the result to disposables, so it is freed in disposeAll.
      this.defaultFont = this.createFont(data.getName(), height, style);
    }

    Font font = this.defaultFont;
    if (font == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return font;
    }
  }

  /**
   * Returns a smaller font which has the same family, style, etc. as the system font.
   */
  @NotNull
  public Font getSmallFont() {
    UiThread.checkSwtThread();
    if (useSystemFont) {
      Font font = this.getSystemFont();
      if (font == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return font;
      }
    } else {
      if (this.smallFont == null) {
        FontData data = this.getSystemFont().getFontData()[0];
        float height = data.height;
        float smallHeight;
        if (Platform2.isMac()) {
          // Shrinks by 11/13 on macOS (13 becomes 11) and by 9/10 elsewhere (10 becomes 9).
          smallHeight = height * 11.0F / 13.0F;
        } else {
          smallHeight = height * 9.0F / 10.0F;
        }

        this.smallFont = this.createFont(data.getName(), smallHeight, data.getStyle());
      }

      Font font = this.smallFont;
      if (font == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return font;
      }
    }
  }

  /**
   * Returns the system font
   */
  @NotNull
  public Font getSystemFont() {
    UiThread.checkSwtThread();
    if (this.systemFont == null) {
      // The display's own font is not added to disposables, so disposeAll never disposes it.
      this.systemFont = this.display.getSystemFont();
    }

    Font font = this.systemFont;
    if (font == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return font;
    }
  }

  /**
   * Returns the default fixed-width font.
   */
  @NotNull
  public Font getMonospaceFont() {
    UiThread.checkSwtThread();
    if (this.monospaceFont == null) {
      // Plain style (0) at the size read from the property at class load.
      this.monospaceFont = this.createFont((String) NullSafe.firstNonNull(defaultFamily, monospaceFamily), (float) scaledFontSize, 0);
    }

    Font font = this.monospaceFont;
    if (font == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return font;
    }
  }

  /**
   * Returns a "disabled" version of the given image.
   *
   * @param image an image, must not be {@code null}.
   * @return a disabled image, never {@code null}.
   */
  @NotNull
  public Image getDisabledImage(@NotNull Image image) {
    if (image == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      UiThread.checkSwtThread();
      // A cache hit returns the earlier copy without recomputing it.
      if (this.imagesByImage.containsKey(image)) {
        Image disabled1 = (Image) this.imagesByImage.get(image);
        if (disabled1 == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
          return disabled1;
        }
      } else {
        ImageData data = image.getImageData();
        PaletteData palette = data.palette;
        // Only direct palettes are handled, because pixels are split into channels by the palette
        // masks and shifts.
        Assertions.check(palette.isDirect, "unsupported image format");
        Rectangle bounds = image.getBounds();
        int rMask = palette.redMask;
        int gMask = palette.greenMask;
        int bMask = palette.blueMask;
        int rShift = palette.redShift;
        int gShift = palette.greenShift;
        int bShift = palette.blueShift;
        // Buffer for one row of pixels, reused for every row.
        int[] pixels = new int[bounds.width];

        for (int i = 0; i < bounds.height; ++i) {
          data.getPixels(0, i, bounds.width, pixels, 0);

          for (int x = 0; x < pixels.length; ++x) {
            int pixel = pixels[x];
            int r = pixel & rMask;
            // A negative shift means a right shift that brings the channel down to 0..255; with a
            // red mask of 0xFF0000 and shift -16, pixel 0xFF8040 gives r = 255, g = 128, b = 64.
            r = rShift < 0 ? r >>> -rShift : r << rShift;
            int g = pixel & gMask;
            g = gShift < 0 ? g >>> -gShift : g << gShift;
            int b = pixel & bMask;
            b = bShift < 0 ? b >>> -bShift : b << bShift;
            // Weighted brightness divided by 3; for 255, 128, 64 this is (76.5 + 75.52 + 7.04) /
            // 3, about 53.
            int gray = (int) ((0.3D * (double) r + 0.59D * (double) g + 0.11D * (double) b) / 3.0D);
            // Lifts the brightness toward white: gray 53 gives 255 - 202 * 4 / 10 = 175.
            int lum = 255 - (255 - gray) * 4 / 10;
            // Each channel moves three quarters of the way to lum, so 255, 128, 64 become 195,
            // 163, 147.
            r = this.blend(r, lum);
            g = this.blend(g, lum);
            b = this.blend(b, lum);
            // Shifts each channel back into its position in the pixel by reversing the normalizing
            // shift.
            int v = r << -rShift | g << -gShift | b << -bShift;
            data.setPixel(x, i, v);
          }
        }

        // Runs zero times when the image has no alpha data; otherwise scales each alpha byte to
        // 5/9, so 255 becomes 141.
        for (int i = data.alphaData == null ? 0 : data.alphaData.length; i-- > 0; ) {
          int alpha = MathUtil.clamp(0, (data.alphaData[i] & 255) * 5 / 9, 255);
          data.alphaData[i] = (byte) alpha;
        }

        Image disabled = new Image(image.getDevice(), data);
        // Cached under the source image so disposeAll frees the copy; the source itself is not
        // owned here.
        this.imagesByImage.put(image, disabled);
        if (disabled == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
          return disabled;
        }
      }
    }
  }

  /**
   * Cuts a sprite sheet into columns × rows tiles, creates a tracked image for each, and returns a
   * provider that finds a tile by position. With rows = 4, tile (2, 1) is stored under key 2 * 4 +
   * 1 = 9.
   */
  @NotNull
  public ImageProvider loadTiles(String aPrefix, int columns, int rows) {
    final Map map = new HashMap();
    if (DpiUtil.dpiScalingActive) {
      // Both the base sheet and its "-2" sheet are read, so each tile can serve either resolution.
      Image image = new Image(this.display, this.readImageData(aPrefix + ".png"));
      Image image2 = new Image(this.display, this.readImageData(aPrefix + "-2.png"));
      TileCache tileCache = new TileCache(columns, rows, image);
      TileCache tileCache2 = new TileCache(columns, rows, image2);

      for (int i = 0; i < columns; ++i) {
        for (int j = 0; j < rows; ++j) {
          final ImageData data = tileCache.getTile(i, j);
          final ImageData data2 = tileCache2.getTile(i, j);
          Image tile = new Image(this.display, new ImageDataProvider() {
            @NotNull
            public ImageData getImageData(int zoom) {
              // Below 150 % zoom the base tile is used; for example 100 uses the base tile and 200
              // the "-2" tile.
              return zoom < 150 ? data : data2;
            }
          });
          // Tiles are tracked so disposeAll frees them.
          this.trackImage(tile);
          map.put(new Integer(i * rows + j), tile);
        }
      }

      // The sheets and tile caches are released once every tile image exists.
      tileCache.dispose();
      tileCache2.dispose();
      image.dispose();
      image2.dispose();
    } else {
      // Without DPI scaling, a single sheet is read, the "-2" file when the scale is 2.
      ImageData data = this.readImageData(this.resolveImagePath(aPrefix, true));
      Image image = new Image(this.display, data);
      TileCache tileCache = new TileCache(columns, rows, image);

      for (int i = 0; i < columns; ++i) {
        for (int j = 0; j < rows; ++j) {
          ImageData data2 = tileCache.getTile(i, j);
          Image tile = new Image(this.display, data2);
          this.trackImage(tile);
          map.put(new Integer(i * rows + j), tile);
        }
      }

      tileCache.dispose();
      image.dispose();
    }

    ImageProvider provider = new ImageProvider() {
      @Nullable
      public Image getImage(int col, int row) {
        // Keys outside 0..columns * rows - 1 return null.
        return (Image) map.get(col * rows + row);
      }
    };
    if (provider == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return provider;
    }
  }

  /**
   * Loads the specified image.
   *
   * @param theName The name of the image, must not be {@code null}.
   * @return The image, never {@code null}.
   */
  @NotNull
  public Image getImage(@NotNull String theName) {
    if (theName == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      // Always asks for scaled variants.
      Image image = this.loadImage(theName, true);
      if (image == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return image;
      }
    }
  }

  /**
   * Loads the specified image.
   *
   * @param name      The name of the image without the {@code .png} extension.
   * @param addScaled Indicates whether to add scaled (increased in size) images or not.
   * @return The image, never {@code null}.
   */
  @NotNull
  public Image loadImage(@NotNull String name, boolean addScaled) {
    if (name == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      UiThread.checkSwtThread();
      // A hit ignores addScaled, see imagesByName.
      Image image = (Image) this.imagesByName.get(name);
      if (image == null) {
        if (DpiUtil.dpiScalingActive) {
          ImageData data = this.readImageData(name + ".png");
          if (addScaled) {
            // Under DPI scaling, a scaled image is wrapped in ScaledImageDataProvider with this
            // queue and the name.
            image = new Image(this.display, new ScaledImageDataProvider(this, data, name));
          } else {
            image = new Image(this.display, data);
          }
        } else {
          // Otherwise one file is picked up front by the scale factor.
          String path = this.resolveImagePath(name, addScaled);
          ImageData data = this.readImageData(path);
          image = new Image(this.display, data);
        }

        this.imagesByName.put(name, image);
      }

      Image result = image;
      if (result == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return result;
      }
    }
  }

  /**
   * Returns a (presumably) unique color object for the specified color.
   *
   * @param color a color, must not be {@code null}.
   * @return a color, never {@code null}.
   */
  @NotNull
  public Color getColor(@NotNull RgbColor color) {
    if (color == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      UiThread.checkSwtThread();
      Color result = (Color) this.colors.get(color);
      if (result == null) {
        // Converted once per key; the Color is disposed in disposeAll.
        result = color.toColor(this.display);
        this.colors.put(color, result);
      }

      Color cached = result;
      if (cached == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return cached;
      }
    }
  }

  /**
   * Returns a (presumably) unique font for the given descriptor.
   *
   * @param data a font descriptor, must not be {@code null}.
   * @return a font, never {@code null}.
   */
  @NotNull
  public Font getFont(@NotNull FontData data) {
    if (data == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      UiThread.checkSwtThread();
      Font result = (Font) this.fonts.get(data);
      if (result == null) {
        // Created once per equal descriptor; disposed in disposeAll.
        result = new Font(this.display, data);
        this.fonts.put(data, result);
      }

      Font cached = result;
      if (cached == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return cached;
      }
    }
  }

  /**
   * Disposes the given image when the queue is shutting down.
   *
   * @param image An image, must not be {@code null}.
   */
  public void trackImage(@NotNull Image image) {
    if (image == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      this.extraImages.add(image);
    }
  }

  /**
   * Disposes, in order, created fonts, named images, greyed copies, colors, tracked images and
   * descriptor fonts. The collections keep their entries afterwards.
   */
  void disposeAll() {
    UiThread.checkSwtThread();
    Iterator it = this.disposables.iterator();

    while (it.hasNext()) {
      Resource resource = (Resource) it.next();
      resource.dispose();
    }

    it = this.imagesByName.values().iterator();

    while (it.hasNext()) {
      Image image = (Image) it.next();
      image.dispose();
    }

    it = this.imagesByImage.values().iterator();

    while (it.hasNext()) {
      Image image = (Image) it.next();
      if (image != null) {
        image.dispose();
      }
    }

    it = this.colors.values().iterator();

    while (it.hasNext()) {
      Color color = (Color) it.next();
      color.dispose();
    }

    it = this.extraImages.iterator();

    while (it.hasNext()) {
      Image image = (Image) it.next();
      image.dispose();
    }

    it = this.fonts.values().iterator();

    while (it.hasNext()) {
      Font font = (Font) it.next();
      font.dispose();
    }

  }

  @NotNull
  private String resolveImagePath(@NotNull String aPath, boolean scaled) {
    if (aPath == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      // For "icon", scale 2 and scaled true gives "icon-2.png"; any other combination gives
      // "icon.png".
      String path = aPath + (this.scale == 2 && scaled ? "-2.png" : ".png");
      if (path == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return path;
      }
    }
  }

  @NotNull
  final ImageData readImageData(@NotNull String path) {
    if (path == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      // A null result means the resource URL could not be found; read errors already surface as
      // RegistrationException from openImageData.
      ImageData res = this.openImageData(path);
      if (res == null) {
        if (Debug.DEBUG_BUILD) {
          (new Throwable()).printStackTrace();
        }

        // A missing image is fatal: the display is disposed and the process exits with -1.
        UiThread.disposeDisplay();
        System.exit(-1);
        // Ends this path so no null is ever returned.
        throw new RegistrationException();
      } else {
        if (res == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
          return res;
        }
      }
    }
  }

  private int blend(int val, int lum) {
    // Weighted 1:3 toward lum; val 255 with lum 175 gives (255 + 525) / 4 = 195.
    return (val + 3 * lum) / 4;
  }

  @Nullable
  private ImageData openImageData(@NotNull String path) {
    if (path == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      // Looks the path up as a jar resource relative to this class.
      URL url = ClassUtils.getJarResourceUrl(this.getClass(), path);
      if (url == null) {
        getLog().error("Can't create URL (" + path + ")");
        return null;
      } else {
        try {
          InputStream stream = url.openStream();
          // Records the first failure so a later close error is attached to it as suppressed
          // instead of replacing it.
          Throwable primary = null;

          Object result;
          try {
            ImageData data = new ImageData(stream);
            result = data;
          } catch (Throwable e) {
            primary = e;
            throw e;
          } finally {
            if (stream != null) {
              if (primary != null) {
                try {
                  stream.close();
                } catch (Throwable suppressed) {
                  primary.addSuppressed(suppressed);
                }
              } else {
                stream.close();
              }
            }

          }

          return (ImageData) result;
        } catch (IOException e) {
          // An IOException from opening, reading or closing the stream is rethrown as
          // RegistrationException.
          throw new RegistrationException(e);
        }
      }
    }
  }

  private Font createFont(String family, float height, int style) {
    // The FontData constructor takes an int height, so the exact float is written into the public
    // height field afterwards; 10.8 would otherwise become 10.
    FontData data = new FontData(family, (int) height, style);
    data.height = height;
    Font result = new Font(this.getSystemFont().getDevice(), data);
    // Owned by this queue and disposed in disposeAll.
    this.disposables.add(result);
    return result;
  }

  private static Logger2 getLog() {
    return LoggerFactory.getLogger("q.swt.resources");
  }

  static {
    // Static initialization runs in textual order, so baseFontSize is already set when passed as
    // the default here.
    scaledFontSize = (new MonospaceFontSizeProp()).getValue(baseFontSize);
    useSystemFont = (new UseDefaultInfoFontProp()).getValue();
  }
}
