/*
 * Static helpers for artwork: grid and thumbnail sizes from the display, video thumbnails from
 * MediaStore, saving bitmaps and streams to files, and downloads routed through webAddress.
 * scanAlbums and clear share the loading flag under the class lock, so only one
 * preload-then-album-scan chain is started until clear resets it. The file helpers report failure
 * by returning false or null and only log the exception.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.ResultCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;

public final class ArtworkHelper2 {

	/**
	 * A 1x1 bitmap. RGB_565 keeps no alpha channel, so the pixel is not actually stored as
	 * transparent.
	 */
	public static final Bitmap PLACEHOLDER_BITMAP = Bitmap.createBitmap(new int[]{
			Color.TRANSPARENT
	}, 1, 1, Bitmap.Config.RGB_565);

	/**
	 * Set by scanAlbums when it starts a scan and cleared only by clear. Both touch it while
	 * holding the class lock.
	 */
	private static boolean loading = false;

	public static int getGridItemSize(final Context context) {
		final Resources res = context.getResources();
		final int padding = res.getDimensionPixelSize(R.dimen.grid_padding);
		final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		final int n = res.getInteger(R.integer.grid_num_columns);
		// 2 is Configuration.ORIENTATION_LANDSCAPE; in landscape the display height is divided
		// instead of the width.
		final boolean lscape = res.getConfiguration().orientation == 2;
		// Example: a 1080-pixel width with 3 columns and 8 pixels of padding gives 1080 / 3 - 8 =
		// 352.
		int sz = (lscape ? wm.getDefaultDisplay().getHeight() : wm.getDefaultDisplay().getWidth()) / n - padding;
		return sz;
	}

	public static Bitmap loadScaledThumbnail(Context context, Long videoId, int fitWidth, int fitHeight, BitmapFactory.Options options) {
		Bitmap bitmap = getVideoThumbnail(context, videoId, options);
		if(bitmap != null) {
			// Scales to the exact size without keeping the aspect ratio. The source is recycled
			// only when createScaledBitmap returned a new bitmap, since it may return the same
			// one.
			if(bitmap.getWidth() != fitWidth || bitmap.getHeight() != fitHeight) {
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, fitWidth, fitHeight, false);
				if(scaled != bitmap) {
					bitmap.recycle();
					bitmap = scaled;
				}
			}
		}
		return bitmap;
	}

	private static Bitmap getVideoThumbnail(final Context context, final Long id, final BitmapFactory.Options options) {
		Bitmap bitmap;
		try {
			final ContentResolver res = context.getContentResolver();
			// MICRO_KIND asks for the smallest thumbnail kind. Any exception, such as one for an
			// unknown id, becomes a null result.
			bitmap = MediaStore.Video.Thumbnails.getThumbnail(res, id, MediaStore.Video.Thumbnails.MICRO_KIND, options);
		} catch(Exception e) {
			bitmap = null;
		}
		return bitmap;
	}

	public static File saveBitmapToCache(Bitmap bitmap) {
		File tmpFile = null;
		// Needs a non-null bitmap and mounted storage; otherwise returns null.
		if(bitmap != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			final File path = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.lorvirel.playerprolegacy/cache/");
			if(path.exists() || path.mkdirs()) {
				try {
					tmpFile = File.createTempFile("playerpro.tmp.", ".ppo", path);
				} catch (IOException e) {
					Log.e("ArtworkHelper", "Failed to create temp file: ", e);
				}
				if(tmpFile == null) {
					return null;
				}

				BufferedOutputStream out = null;
				try {
					out = new BufferedOutputStream(new FileOutputStream(tmpFile), 32768);
					// Writes JPEG at quality 75 through a 32 KB buffer. The file is returned
					// before finally closes the stream, and that close flushes the remaining
					// bytes.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
					return tmpFile;
				} catch(Exception e) {
					Log.e("ArtworkHelper", "Failed to save bitamp to tmp file: ", e);
				} finally {
					if(out != null) {
						try {
							out.close();
						} catch(Exception ignored) {
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Clears both artwork caches and lets the next scanAlbums call start a new scan.
	 */
	public static synchronized void clear() {
		AlbumArtHelper.clearCaches();
		ArtworkHelper.clearCache();
		loading = false;
	}

	public static synchronized void scanAlbums(final Context context, final String path, final ResultCallback callback) {
		// A call made while loading is set queues no work, and the caller's callback is told true
		// at once. The flag stays set after the chain finishes, until clear runs.
		if(!loading) {
			ResultCallback internalResultCallback = new AlbumLoadCallback(context, path, callback);
			new ArtworkPreloadTask(context, path, internalResultCallback).execute();
			loading = true;
		} else {
			if(callback != null) {
				callback.onResult(true);
			}
		}
	}

	public static boolean hasVideoThumbnail(Context context, Long mediaId) {
		// The thumbnail is decoded only to test that it exists, then recycled straight away.
		Bitmap thumbnail = getVideoThumbnail(context, mediaId, null);
		boolean result = false;
		if(thumbnail != null) {
			thumbnail.recycle();
			result = true;
		}
		return result;
	}

	public static boolean copyFile(File src, File dst) {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
			inChannel = new FileInputStream(src).getChannel();
			outChannel = new FileOutputStream(dst).getChannel();
			// Copies in one transferTo call, from position 0 for the source's length.
			inChannel.transferTo(0, src.length(), outChannel);
			return true;
		} catch(Exception e) {
			Log.e("ArtworkHelper", "Failed to copy file: ", e);
		} finally {
			if(inChannel != null) {
				try {
					inChannel.close();
				} catch(Exception ignored) {
				}
			}
			if(outChannel != null) {
				try {
					outChannel.close();
				} catch(Exception ignored) {
				}
			}
		}
		return false;
	}

	public static boolean writeStreamToFile(File to, InputStream from) {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(from, 32768);
			to.exists();
			out = new BufferedOutputStream(new FileOutputStream(to), 32768);
			byte[] data = new byte[32768];

			int count;
			while((count = in.read(data, 0, 32768)) != -1) {
				out.write(data, 0, count);
			}

			// Flushing here lets a write error reach the catch and return false; close in finally
			// swallows its own exceptions.
			out.flush();
			return true;
		} catch(Exception e) {
			Log.e("ArtworkHelper", "Save file failed - to = " + to.getAbsolutePath(), e);
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch(Exception ignored) {
				}
			}

			if(out != null) {
				try {
					out.close();
				} catch(Exception ignored) {
				}
			}

		}

		return false;
	}

	/**
	 * Where art comes from over the web. The system property "playerpro.web" may name one host
	 * (e.g. http://127.0.0.1:8080) that then answers for every address: http(s)://host/path is
	 * asked of it as &lt;that host&gt;/host/path. Without it each address is used as given.
	 */
	public static String webAddress(String address) {
		String host = System.getProperty("playerpro.web");
		if (host == null || address == null || address.startsWith(host)) {
			return address;
		}
		int start = address.indexOf("://");
		// An address without "://", such as "cover.jpg", is returned unchanged.
		return start == -1 ? address : host + "/" + address.substring(start + 3);
	}

	public static boolean downloadToFile(File to, String from) {
		return downloadFile(to, from, false);
	}

	/**
	 * With overwrite false, an existing target is moved to "<to>.tmp" after the connection
	 * succeeds. It is put back if the download fails and deleted once the new file is saved. With
	 * overwrite true, the target is truncated at once and a failed download leaves it partly
	 * written.
	 */
	public static boolean downloadFile(File to, String from, boolean overwrite) {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		File tmp = null;
		boolean saved = false;
		try {
			URL url = new URL(webAddress(from));
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.connect();
			in = new BufferedInputStream(conn.getInputStream(), 32768);
			if(to.exists() && !overwrite) {
				// keep the existing file aside so it can be restored if the download fails
				tmp = new File(to.getAbsolutePath() + ".tmp");
				// A leftover .tmp from an earlier call is removed first so the rename can take its
				// name.
				if(tmp.exists()) {
					try {
						tmp.delete();
					} catch(Exception ignored) {
					}
				}

				try {
					to.renameTo(tmp);
				} catch(Exception ignored) {
					tmp = null;
				}
			}

			out = new BufferedOutputStream(new FileOutputStream(to), 32768);
			byte[] data = new byte[32768];

			int count;
			while((count = in.read(data, 0, 32768)) != -1) {
				out.write(data, 0, count);
			}

			out.flush();
			// Set only after the whole body is written and flushed, so finally knows whether to
			// delete or restore the moved-aside file.
			saved = true;
			return true;
		} catch(Exception e) {
			Log.e("ArtworkHelper", "Save file failed - from = " + from + " - to = " + to.getAbsolutePath(), e);
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch(Exception ignored) {
				}
			}

			if(out != null) {
				try {
					out.close();
				} catch(Exception ignored) {
				}
			}

			if(tmp != null) {
				try {
					if(saved) {
						tmp.delete();
					} else {
						tmp.renameTo(to);
					}
				} catch(Exception ignored) {
				}
			}
		}

		return false;
	}

    public static int getGridColumnWidth(final Context context) {
        int colWidth;
        final Resources res = context.getResources();
        final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final int n = res.getInteger(R.integer.grid_num_columns);
        final boolean lscape = res.getConfiguration().orientation == 2;
        // Same as getGridItemSize but without subtracting padding, e.g. 1080 / 3 = 360.
        colWidth = (lscape ? wm.getDefaultDisplay().getHeight() : wm.getDefaultDisplay().getWidth()) / n;
        return colWidth;
    }
	
	public static int getPickGridItemSize(final Context context) {
		final Resources res = context.getResources();
		final int padding = res.getDimensionPixelSize(R.dimen.pick_grid_padding);
		final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		final int n = res.getInteger(R.integer.grid_num_columns);
		final boolean lscape = res.getConfiguration().orientation == 2;
		// Same computation as getGridItemSize, using the pick_grid_padding dimension instead.
		int sz = (lscape ? wm.getDefaultDisplay().getHeight() : wm.getDefaultDisplay().getWidth()) / n - padding;
		return sz;
	}

    public static int getThumbnailSize(final Context context) {
        int sz;
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Rounds the shorter display side up to the next hundred, always adding one step even on
        // an exact multiple, then clamps to 600..1024. For example 720 gives 800, 800 gives 900,
        // 1080 gives 1100 and then 1024, and 480 gives 500 and then 600.
        sz = (Math.min(metrics.widthPixels, metrics.heightPixels) / 100 + 1) * 100;
        sz = sz > 1024 ? 1024 : sz;
        sz = sz < 600 ? 600 : sz;
        return sz;
    }
}
