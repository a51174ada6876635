/*
 * Static helpers for hashing, record-style toString and closing objects. Hashes fold values with
 * the usual 31 multiplier and accept nulls through Objects.hashCode. The close routine picks the
 * release method that fits the object's type and rethrows any failure unchanged without declaring
 * it.
 */
package selvonex.fishingweather;

import android.content.ContentProviderClient;
import android.content.res.TypedArray;
import android.drm.DrmManagerClient;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.util.Objects;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class CalendarActivity$$ExternalSyntheticBackport0 {
    public static int m(int seed, Object value) {
        // Extends an existing hash: seed 1 with a value hash of 5 gives 1*31+5 = 36, and int
        // overflow wraps silently.
        return (seed * 31) + Objects.hashCode(value);
    }

    public static int m(Object value1, Object value2) {
        return (Objects.hashCode(value1) * 31) + Objects.hashCode(value2);
    }

    public static int m(Object value1, Object value2, Object value3) {
        // Value hashes 1, 2 and 3 give (1*31+2)*31+3 = 1026.
        return (((Objects.hashCode(value1) * 31) + Objects.hashCode(value2)) * 31) + Objects.hashCode(value3);
    }

    public static String m(Object[] contents, Class<?> cls, String keysString) {
        String[] keys;
        // An empty key string means no fields, giving just Name[]; split alone would return one
        // empty key.
        if (keysString.length() == 0) {
            keys = new String[0];
        } else {
            keys = keysString.split(";");
        }
        StringBuilder resultString = new StringBuilder().append(cls.getSimpleName()).append("[");
        int i = 0;
        // Keys and contents are paired by index, so contents needs at least as many entries as
        // there are keys; keys "x;y" with {1, 2} on class Point give Point[x=1, y=2].
        while (i < keys.length) {
            resultString.append(keys[i]).append("=").append(contents[i]);
            if (i != keys.length - 1) {
                resultString.append(", ");
            }
            i++;
        }
        return resultString.append("]").toString();
    }

    public static void m(Object closeable) {
        try {
            if (closeable instanceof AutoCloseable) {
                ((AutoCloseable) closeable).close();
            } else if (closeable instanceof ExecutorService) {
                m((ExecutorService) closeable);
            } else if (closeable instanceof TypedArray) {
                ((TypedArray) closeable).recycle();
            } else if (closeable instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever) closeable).release();
            } else if (closeable instanceof MediaDrm) {
                ((MediaDrm) closeable).release();
            } else if (closeable instanceof DrmManagerClient) {
                ((DrmManagerClient) closeable).release();
            } else if (closeable instanceof ContentProviderClient) {
                ((ContentProviderClient) closeable).release();
            } else {
                // Any other type, and a null argument, ends in IllegalArgumentException, which the
                // catch rethrows.
                m$1(closeable);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public static void m(ExecutorService executorService) {
        // Above API 23 the common ForkJoinPool is left running; on older levels, and for any other
        // executor, it is shut down.
        if (Build.VERSION.SDK_INT <= 23 || executorService != ForkJoinPool.commonPool()) {
            boolean terminated = executorService.isTerminated();
            if (!terminated) {
                executorService.shutdown();
                boolean interrupted = false;
                while (!terminated) {
                    try {
                        terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        if (!interrupted) {
                            // The first interrupt escalates to shutdownNow, and later ones are
                            // swallowed while waiting continues; the interrupt flag is restored
                            // once termination is reached.
                            executorService.shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public static void m$1(Object closeable) {
        throw new IllegalArgumentException();
    }

    // Rethrows any throwable without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
