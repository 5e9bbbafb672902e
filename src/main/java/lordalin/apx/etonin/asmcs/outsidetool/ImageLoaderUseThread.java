/*
 * Loads bitmaps by URL with a soft-reference cache keyed by the URL string. loadImage checks the
 * cache: on a hit it returns the bitmap and also posts it to the listener on the main thread; on a
 * miss it returns null and starts a thread that downloads, caches and then posts the bitmap.
 */
package lordalin.apx.etonin.asmcs.outsidetool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/** 이미지를 작업 스레드에서 받아 UI 스레드에서 리스너로 넘겨줌 (캐시에 있어도 리스너 호출) */
public class ImageLoaderUseThread {

	/**
	 * Soft references let the VM reclaim bitmaps under memory pressure, and a cleared entry counts
	 * as a miss; access is synchronized because download threads write to the map.
	 */
	private final HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageLoadedListener {
		public void imageLoaded(Bitmap imageBitmap);
	}

	public Bitmap loadImage(final String uri, final ImageLoadedListener listener) throws MalformedURLException {
		// Parsing comes first, so a malformed uri throws to the caller before any lookup or thread
		// starts.
		final URL url = new URL(uri);
		SoftReference<Bitmap> ref;
		synchronized (cache) {
			ref = cache.get(uri);
		}
		final Bitmap cached = (ref == null) ? null : ref.get();
		if (cached != null) {
			handler.post(new Runnable() {
				public void run() {
					listener.imageLoaded(cached);
				}
			});
			return cached;
		}
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bmp = readBitmapFromNetwork(url);
				// A failed download never calls the listener and caches nothing.
				if (bmp == null)
					return;
				synchronized (cache) {
					cache.put(uri, new SoftReference<Bitmap>(bmp));
				}
				handler.post(new Runnable() {
					public void run() {
						listener.imageLoaded(bmp);
					}
				});
			}
		}).start();
		return null;
	}

	private static Bitmap readBitmapFromNetwork(URL url) {
		InputStream is = null;
		try {
			is = url.openConnection().getInputStream();
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
		}
	}
}
