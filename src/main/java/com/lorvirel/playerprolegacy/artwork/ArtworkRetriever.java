package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Reads embedded artwork through reflection so that the class loads even where the media classes
 * or methods are absent.
 */
public final class ArtworkRetriever {
	
	private static Class retrieverClass = null;
	private static Method embeddedPictureMethod = null;
	private static Method extractMetadataMethod = null;
	private static Method setDataSourceMethod = null;
	private static Method releaseMethod = null;
	private static Constructor scannerConstructor = null;
	private static Method extractAlbumArtMethod = null;
	
	static {
		// Prefer the MediaMetadataRetriever when it is available
		try {
			// Any missing method leaves retrieverClass null, and every method then falls back to
			// the scanner path.
			retrieverClass = Class.forName("android.media.MediaMetadataRetriever");
			embeddedPictureMethod = retrieverClass.getMethod("getEmbeddedPicture");
			extractMetadataMethod = retrieverClass.getMethod("extractMetadata",int.class);
			setDataSourceMethod = retrieverClass.getMethod("setDataSource",String.class);
			releaseMethod = retrieverClass.getMethod("release");
		} catch (Exception e) {
			retrieverClass = null;
			
			// Otherwise fall back to the MediaScanner
			try {
				Class scannerClass = Class.forName("android.media.MediaScanner");
				// The scanner path is used only when its constructor and method were both found;
				// otherwise scannerConstructor stays null and no artwork is read.
				scannerConstructor = scannerClass.getDeclaredConstructor(Context.class);
				extractAlbumArtMethod = scannerClass.getMethod("extractAlbumArt",FileDescriptor.class);
			} catch (Exception e1) {
				scannerConstructor = null;
			}
		}
	}
	
    /**
     * Same as loadBitmapScaled with the scaling flag set.
     */
    public static Bitmap loadBitmap(Context context, String path, int width, int height) {
        return loadBitmapScaled(context, path, width, height, true);
    }

	/**
	 * Decodes the embedded artwork of a music file.
	 * 
	 * @param context the Context
	 * @param path The full path of the music file
	 * @param width the desired width of the resulting bitmap
	 * @param height the desired height of the resulting bitmap
	 * @param scale scaling flag passed on to the decoder
	 * @return the decoded bitmap, or null if the file has no embedded artwork
	 */
	public static Bitmap loadBitmapScaled(Context context, String path, int width, int height, boolean scale) {
		byte[] buffer = ArtworkRetriever.getEmbeddedArt(context, path);
		
		return (buffer != null) ? 
				BitmapHelper.decodeBytesSimple(buffer, width, height, scale) :
				null;
	}
	
	public static String readMetadata(String path){
		// Returns an empty string when no retriever is available and null when reading fails, so
		// callers must handle both.
		String albumName = "";
		if (retrieverClass != null) {
			Object retriever;
			try {
				retriever = retrieverClass.newInstance();
				setDataSourceMethod.invoke(retriever, path);
				// 1 is METADATA_KEY_ALBUM
				albumName = (String) extractMetadataMethod.invoke(retriever, 1);
				// Release is skipped when an earlier call throws, leaving that retriever
				// unreleased.
				releaseMethod.invoke(retriever);
			} catch (Exception e) {
				albumName = null;
			}
		}
		return albumName;
	}
	
	/**
	 * Attempt to get embedded artwork from a music file. If it exists, 
	 * return it as a byte array, if not, return null.
	 */
	public static byte[] getEmbeddedArt(Context context, String path) {
		byte[] buffer = null;
		// Every failure is caught and reported as a null result, the same as a file without
		// artwork.
		if (retrieverClass != null) {
			Object retriever;
			try {
				retriever = retrieverClass.newInstance();
				setDataSourceMethod.invoke(retriever, path);
				buffer = (byte[]) embeddedPictureMethod.invoke(retriever);
				releaseMethod.invoke(retriever);
			} catch (Exception e) {
				buffer = null;
			}
		} else if (scannerConstructor != null) {
	        ParcelFileDescriptor pfd = null;
	        Object unscanner = null;
			try {
				pfd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
				if (pfd != null) {
					unscanner = scannerConstructor.newInstance(context);
					buffer = (byte[]) extractAlbumArtMethod.invoke(unscanner, pfd.getFileDescriptor());
				}
			} catch (Exception e) {
				buffer = null;
			} finally {
				// The descriptor is closed on every path, and an error while closing is ignored.
				if (pfd != null) {
					try {
						pfd.close();
					} catch (Exception e) {
					}
				}
			}
		}
		
		return buffer;
	}
}
