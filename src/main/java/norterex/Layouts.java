/*
 * Stores and reads per-control layout data in SWT Control data slots: an inset Padding, a
 * preferred size and a minimum-size request flag. Size queries return a preferred size stored on
 * the control first, and ask the control to compute its size only when none is stored, so a stored
 * size overrides the control's own. setBoundsAligned places a control of a given size inside a
 * target rectangle according to alignment flags. computeMinimumSize marks the control while
 * computeSize runs, so layout code can detect the request through isMinimumSizeRequest.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Slider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Layouts {
    /**
     * Shared Axis instances that select a Point's x or y coordinate.
     */
    public static final Axis xAxis = new XAxis();
    public static final Axis yAxis = new YAxis();

    @NotNull
    public static Padding getInset(@NotNull Control control) {
        if (control == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            Object data = control.getData("miratra.layout.inset");
            // Anything other than a Padding under the key, including no data, gives Padding.ZERO.
            Padding inset = data instanceof Padding ? (Padding)data : Padding.ZERO;
            if (inset == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return inset;
            }
        }
    }

    public static void setInset(@NotNull Control control, @NotNull Padding inset) {
        if (control == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (inset == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            control.setData("miratra.layout.inset", inset);
        }
    }

    @NotNull
    public static Point getSizeDefault(@NotNull Control control) {
        if (control == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Passing true asks the control to discard any cached layout information if it has to
            // compute a size.
            Point point = getSize(control, true);
            if (point == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return point;
            }
        }
    }

    @NotNull
    public static Point getSize(@NotNull Control control, boolean changed) {
        if (control == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            Point point = getCachedSize(control);
            // A stored preferred size wins; changed matters only when no size is stored.
            point = null == point?computeSize(control, changed):point;
            if (point == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return point;
            }
        }
    }

    @NotNull
    public static Point computeSizeDefault(@NotNull Control control) {
        if (control == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            Point point = computeSize(control, true);
            if (point == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return point;
            }
        }
    }

    @NotNull
    public static Point computeSize(@NotNull Control control, boolean changed) {
        if (control == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            Point point = control.computeSize(-1, -1, changed);
            if (point == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return point;
            }
        }
    }

    @Nullable
    public static Point getCachedSize(@NotNull Control control) {
        if (control == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            Object data = control.getData("miratra.layout.preferredSize");
            // Returns null when nothing, or something other than a Point, is stored, which makes
            // getSize fall back to computing.
            return data instanceof Point ? (Point)data : null;
        }
    }

    public static void cachePreferredSize(@NotNull Control control) {
        if (control == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // getSizeDefault returns an already stored size unchanged. So this captures a freshly
            // computed size only when none was stored; otherwise it writes the same Point back.
            Point point = getSizeDefault(control);
            storePreferredSize(control, point);
        }
    }

    public static void setPreferredSize(@NotNull Control control, @Nullable Point point) {
        if (control == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            if (point != null) {
                // The caller's Point is scaled in place and then stored, so the caller's object is
                // modified. For example, (100, 20) with factor 2 becomes (200, 40).
                int factor = DpiUtil.getDpiFactor(control);
                point.x *= factor;
                point.y *= factor;
            }

            // A null point clears the stored size, so later size queries compute again.
            control.setData("miratra.layout.preferredSize", point);
        }
    }

    public static void storePreferredSize(@NotNull Control control, @Nullable Point point) {
        if (control == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Unlike setPreferredSize, this stores the point without DPI scaling.
            control.setData("miratra.layout.preferredSize", point);
        }
    }

    public static void setBoundsAligned(@NotNull Control control, int width, int height, int x, int y, int targetWidth, int targetHeight, boolean alignLeft, boolean alignRight, boolean alignTop, boolean alignBottom) {
        if (control == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Centring is the default: x 10, target width 100 and width 40 give x0 = 10 + 30 = 40.
            // Integer division truncates odd differences, and a control wider than the target gets
            // an x0 left of x.
            int x0 = x + (targetWidth - width) / 2;
            int y0 = y + (targetHeight - height) / 2;
            if (alignLeft) {
                x0 = x;
            }

            if (alignTop) {
                y0 = y;
            }

            // With both left and right set, the control is stretched to the target width (x0 10,
            // width 100 in the example). With right alone, it ends at the target's right edge: x0
            // = 10 + 100 - 40 = 70.
            if (alignRight) {
                if (alignLeft) {
                    width = targetWidth;
                } else {
                    x0 = x + targetWidth - width;
                }
            }

            // The vertical flags follow the same rules as the horizontal ones.
            if (alignBottom) {
                if (alignTop) {
                    height = targetHeight;
                } else {
                    y0 = y + targetHeight - height;
                }
            }

            // For a Slider on Mac the bounds are set twice, first one pixel taller, so the final
            // call always differs from the previous bounds. Redraw is suspended meanwhile and
            // re-enabled in finally, even if setBounds throws.
            if (control instanceof Slider && Platform2.isMac()) {
                control.setRedraw(false);

                try {
                    control.setBounds(x0, y0, width, height + 1);
                    control.setBounds(x0, y0, width, height);
                } finally {
                    control.setRedraw(true);
                }
            } else {
                control.setBounds(x0, y0, width, height);
            }

        }
    }

    /**
     * Reads the flag set by computeMinimumSize; any other value, including none, gives false.
     */
    public static boolean isMinimumSizeRequest(Composite composite) {
        return Boolean.TRUE.equals(composite.getData("miratra.layout.minimumSizeRequest"));
    }

    @NotNull
    public static Point computeMinimumSize(@NotNull Control control) {
        if (control == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // The flag is visible only while computeSize runs and is removed in finally, so an
            // exception cannot leave it set.
            control.setData("miratra.layout.minimumSizeRequest", Boolean.TRUE);

            Point path;
            try {
                path = control.computeSize(-1, -1, true);
            } finally {
                control.setData("miratra.layout.minimumSizeRequest", (Object)null);
            }

            if (path == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return path;
            }
        }
    }
}
