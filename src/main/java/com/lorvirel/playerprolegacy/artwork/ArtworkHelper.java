/*
 * Stores, looks up and deletes per-artist artwork files in a PlayerPro/Artists folder on external
 * storage, with file names built from an MD5 hash of the artist name. The write path takes an
 * image from a web search, a file, a stream or a byte array, saves a large copy no bigger than the
 * thumbnail size, then makes a grid-size copy and a list-size square copy from it. The read
 * methods look for those same names, and a zero-byte file stands for "no art", which stops
 * repeated searches. The hash cache and the digest are static and shared by every caller.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.SearchResult;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImage;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImageMap;
import com.lorvirel.playerprolegacy.artwork.model.ImageSize;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class ArtworkHelper {
	private static final String TAG = "ArtworkHelper";
	
	/**
	 * Shared MD5 instance used by getArtistHash; it stays null if the algorithm lookup fails, and
	 * getArtistHash then falls back to String.hashCode. MessageDigest keeps internal state, so
	 * every use is wrapped in synchronized.
	 */
	private static MessageDigest digest;
	
	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// There is always MD5 algo, the exception will never happen...
			Log.e(TAG, "MD5 algorithm not found: ", e);
		}
	}
	
	/**
	 * Maps an artist id to its hex hash string, so each name is digested only once; with the
	 * default entry size, at most 600 ids are kept before the least recently used is dropped.
	 */
	private static final android.support.v4.util.LruCache artistHashCache = new android.support.v4.util.LruCache(600);
	
	/**
	 * Like the six-argument overload, but it turns the zero-byte placeholder into null, so callers
	 * cannot tell "no file" from "known to have no art".
	 */
	public static Bitmap getArtistBitmap(Long artistId, String artistName, ImageSize size, int maxWidth, int maxHeight) {
		Bitmap bitmap = getArtistBitmap(artistId, artistName, size, maxWidth, maxHeight, null);
		if(bitmap == ArtworkHelper2.PLACEHOLDER_BITMAP) {
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * Returns null when there is no name, no mounted storage, no folder or no file; returns the
	 * shared placeholder bitmap when the matching file is zero bytes; otherwise returns the
	 * decoded image.
	 */
	public static Bitmap getArtistBitmap(Long artistId, String artistName, ImageSize size, int maxWidth, int maxHeight, BitmapFactory.Options options) {
		Bitmap bitmap = null;
		if(artistName != null) {
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File dir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Artists");
				if(dir.exists()) {
					String artistHash = "playerpro.artist." + getArtistHash(artistId, artistName) + ".";
					// With positive bounds it first tries a file that was already scaled to
					// exactly these bounds, for example
					// "playerpro.artist.<hash>.large.300.300.ppo"; such a file is decoded as is,
					// without scaling.
					if(maxWidth > 0 && maxHeight > 0) {
						String sizeString = size.toString().toLowerCase();
						File file = new File(dir, artistHash + sizeString + "." + maxWidth + "." + maxHeight + ".ppo");
						if(file.exists()) {
							return file.length() > 0 ? BitmapHelper.decodeFile(file, options) : ArtworkHelper2.PLACEHOLDER_BITMAP;
						}
					}
					// Falls back to the base size file, which is decoded and scaled down to the
					// max bounds; -1 bounds, as passed by getArtistBitmapUnsized, skip the
					// exact-size lookup above.
					String sizeString = size.toString().toLowerCase();
					File file = new File(dir, artistHash + sizeString + ".ppo");
					if(file.exists()) {
						// If file is 0 bytes, then it's a placeholder
						bitmap = file.length() > 0 ? BitmapHelper.decodeScaledFile(file, -1, -1, maxWidth, maxHeight, options) : ArtworkHelper2.PLACEHOLDER_BITMAP;
					}
				}
			}
		}
		return bitmap;
	}
	
	public static Uri getArtistUri(Long artistId, String artistName, ImageSize size) {
		Uri uri = null;
		if(artistName != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Artists");
			if(dir.exists()) {
				String artistHash = getArtistHash(artistId, artistName);
				String sizeString = size.toString().toLowerCase();
				File file = new File(dir, "playerpro.artist." + artistHash + "." + sizeString + ".ppo");
				if(file.exists() && file.length() > 0) {
					uri = Build.VERSION.SDK_INT < 8 ? Uri.parse(file.getPath()) : Uri.fromFile(file);
				}
			}
		}
		return uri;
	}
	
	/**
	 * Needs a non-negative id as well as a name. Unlike getArtistUri, it also returns a zero-byte
	 * placeholder file, because it checks only that the file exists.
	 */
	public static File getArtistFile(long artistId, String artistName, ImageSize size) {
		File file = null;
		if(artistName != null && artistId >= 0 && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Artists");
			if(dir.exists()) {
				String artistHash = getArtistHash(artistId, artistName);
				String sizeString = size.toString().toLowerCase();
				file = new File(dir, "playerpro.artist." + artistHash + "." + sizeString + ".ppo");
				if(!file.exists()) {
					file = null;
				}
			}
		}
		return file;
	}
	
	/**
	 * Decodes the base size file at full size, with no bounds, and maps the placeholder to null.
	 */
	public static Bitmap getArtistBitmapUnsized(Long artistId, String artistName, ImageSize size) {
		Bitmap bitmap = getArtistBitmap(artistId, artistName, size, -1, -1, null);
		if(bitmap == ArtworkHelper2.PLACEHOLDER_BITMAP) {
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * The cache is keyed by artistId alone, so once an id has a hash, later calls with that id
	 * return it whatever name is passed.
	 */
	public static String getArtistHash(Long artistId, String artistName) {
		String hash = (String) artistHashCache.get(artistId);
		if(hash == null) {
			byte[] messageDigest = null;
			synchronized(digest) {
				if(digest != null) {
					// update then digest hashes the name bytes in the platform default charset and
					// resets the digest for the next caller.
					digest.update(artistName.getBytes());
					messageDigest = digest.digest();
				}
			}
			if(messageDigest != null) {
				// BigInteger drops leading zero bytes, so a digest that starts with 0x0a prints as
				// 31 hex digits; the loop below pads it back to the full 32 characters of a
				// 128-bit MD5, which keeps file names stable.
				hash = new BigInteger(1, messageDigest).toString(16);
				int zeros = 32 - hash.length();
				if(zeros > 0) {
					StringBuilder builder = new StringBuilder();
					while(zeros > 0) {
						builder.append("0");
						zeros--;
					}
					hash = builder.append(hash).toString();
				}
				artistHashCache.put(artistId, hash);
			}
		}
		if(hash == null) {
			// Reached only when the digest is unavailable; this fallback value is not cached, so
			// it is recomputed on each call.
			hash = String.valueOf(artistName.hashCode());
		}
		return hash;
	}
	
	/**
	 * Empties the id-to-hash cache; the next lookup for each artist runs the digest again.
	 */
	public static void clearCache() {
		artistHashCache.evictAll();
	}
	
	/**
	 * Searches the web for the quoted artist name, picks up to two candidate images, and saves the
	 * better one through saveArtistArt. If nothing gets saved, it writes zero-byte placeholders
	 * instead. Any exception is logged and gives false.
	 */
	public static boolean loadArtistArt(Context context, long artistId, String artistName) {
		boolean ok = false;
		try {
			int thumbnailSize = ArtworkHelper2.getThumbnailSize(context);
			
			GoogleArtFinder finder = GoogleArtFinder.getInstance();
			SearchResult searchResult = finder.searchArt("\"" + artistName + "\"", 20, false, thumbnailSize);
			// A null or empty result gets exactly one more search with the same query before the
			// method gives up.
			if(searchResult == null || searchResult.getCount() == 0) {
				// Try again
				finder = GoogleArtFinder.getInstance();
				searchResult = finder.searchArt("\"" + artistName + "\"", 20, false, thumbnailSize);
			}
			List<ArtworkImage> images = null;
			if(searchResult != null) {
				images = searchResult.getImages();
			}
			
			if(images != null && images.size() > 0) {
				if(images.size() > 20) {
					images = images.subList(0, 20);
				}
				
				//
				// Find the average difference between width and height of all images.
				// Images whose difference is closest to this average are preferred.
				//
				
				int averageSize = 0;
				for(int i = 0; i < images.size(); i++) {
					ArtworkImage image = images.get(i);
					averageSize += Math.abs(image.getWidth() - image.getHeight());
				}
				// Integer division of the summed |width - height| values; for 400x300, 300x300 and
				// 200x300 the diffs are 100, 0 and 100, giving 200 / 3 = 66.
				averageSize = averageSize / images.size();
				
				//
				// Prefer a larger image, but not one above the thumbnail area.
				//
				
				// The maximum area to use: a full thumbnail square.
				int maxArea = thumbnailSize * thumbnailSize;
				// The minimum preferred area: a square with sides 20% shorter than the thumbnail.
				int threshold = (thumbnailSize * 20) / 100;
				// With a thumbnail size of 300, maxArea is 90000, threshold is 60 and minArea is
				// 240 * 240 = 57600.
				int minArea = (thumbnailSize - threshold) * (thumbnailSize - threshold);
				
				//
				// Select 1 or 2 images according to their areas and difference between width and height.
				//
				
				int bestImage = -1;
				int secondBestImage = -1;
				int currentArea = -1;
				int secondArea = -1;
				int currentDiff = -1;
				int secondDiff = -1;
				
				// Images above maxArea are never picked. An image in (minArea, maxArea] replaces a
				// best that is not yet above minArea, and once the best is in that band, a new one
				// replaces it only with a smaller diff from the average. An image at or below
				// minArea replaces the best only by having a larger area, so it can never displace
				// a best from the band.
				for(int index = 0; index < images.size(); index++) {
					ArtworkImage image = images.get(index);
					
					// Skip images larger than the maximum area
					if((image.getWidth() * image.getHeight()) <= maxArea) {
						int diff = Math.abs(Math.abs(image.getWidth() - image.getHeight()) - averageSize);
						if((image.getWidth() * image.getHeight()) > minArea) {
							// currentArea starts at -1, so the first image that lands in the band
							// always becomes the best through the else branch.
							if(currentArea > minArea) {
								if(diff < currentDiff) {
									// Make this the best image and replace the previous best image
									secondBestImage = bestImage;
									secondArea = currentArea;
									bestImage = index;
									currentArea = image.getWidth() * image.getHeight();
									secondDiff = currentDiff;
									currentDiff = diff;
								} else if(diff < secondDiff) {
									// Copy the best image over the second best
									secondDiff = currentDiff;
									secondArea = currentArea;
									secondBestImage = bestImage;
								}
							} else {
								// Make this the best image and replace the previous best image
								secondBestImage = bestImage;
								secondArea = currentArea;
								bestImage = index;
								currentArea = image.getWidth() * image.getHeight();
								secondDiff = currentDiff;
								currentDiff = diff;
							}
						} else {
							if((image.getWidth() * image.getHeight()) > currentArea) {
								// Make this the best image and replace the previous best image
								secondBestImage = bestImage;
								secondArea = currentArea;
								bestImage = index;
								currentArea = image.getWidth() * image.getHeight();
								secondDiff = currentDiff;
								currentDiff = diff;
							} else if((image.getWidth() * image.getHeight()) > secondArea) {
								// Copy the best image over the second best
								secondDiff = currentDiff;
								secondArea = currentArea;
								secondBestImage = bestImage;
							}
						}
					}
				}
				
				//
				// If no image was selected, use the first image.
				//
				
				if(bestImage == -1) {
					// Every image was larger than maxArea, so the first search result is used as
					// is; saveArtistArt still scales it down.
					bestImage = 0;
				}
				
				ArtworkImageMap imageMap = new ArtworkImageMap();
				// Save our best image
				imageMap.putImage(ImageSize.LARGE, images.get(bestImage));
				ok = ArtworkHelper.saveArtistArt(context, artistId, artistName, imageMap);
				// Try out the second best image if our best image didn't work
				if(!ok && secondBestImage >= 0 && secondBestImage != bestImage) {
					imageMap.putImage(ImageSize.LARGE, images.get(secondBestImage));
					ok = ArtworkHelper.saveArtistArt(context, artistId, artistName, imageMap);
				}
			}
			if(!ok) {
				// Placeholder names match what getArtistBitmap looks for: the base large file, the
				// large file at grid size, and the square file at list size, so those lookups
				// return the placeholder instead of null.
				if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					File dir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Artists");
					if(dir.exists() || dir.mkdirs()) {
						String artistHash = "playerpro.artist." + ArtworkHelper.getArtistHash(artistId, artistName) + ".";
						File largeFile, gridFile, squareFile;
						StringBuilder builder = new StringBuilder();
						//
						// The large art for the file doesn't exist, at least create it blank so 
						// it isn't searched over and over.
						//
						builder.append(artistHash).append(ImageSize.LARGE.toString().toLowerCase()).append(".ppo");
						largeFile = new File(dir, builder.toString());
						if(!largeFile.exists()) {
							try {
								largeFile.createNewFile();
							} catch (Exception e) {
							}
						}
						// thumbnailSize is reused here to hold the grid item size, so the grid
						// placeholder name matches the grid file that writeArtistArt creates.
						thumbnailSize = ArtworkHelper2.getGridItemSize(context);
						int thumbnailSizeNormal = context.getResources().getDimensionPixelSize(R.dimen.default_list_dimen);

						//
						// And a blank grid size version of the large art.
						//
						builder.delete(0, builder.length());
						builder.append(artistHash).append(ImageSize.LARGE.toString().toLowerCase())
							.append(".").append(thumbnailSize).append(".").append(thumbnailSize).append(".ppo");
						gridFile = new File(dir, builder.toString());
						if(!gridFile.exists()) {
							try {
								gridFile.createNewFile();
							} catch (Exception e) {
							}
						}
						//
						// The small art for the file doesn't exist, at least create it blank so 
						// it isn't searched over and over.
						//
						builder.delete(0, builder.length());
						builder.append(artistHash).append(ImageSize.SQUARE.toString().toLowerCase())
							.append(".").append(thumbnailSizeNormal).append(".").append(thumbnailSizeNormal).append(".ppo");
						squareFile = new File(dir, builder.toString());
						if(!squareFile.exists()) {
							try {
								squareFile.createNewFile();
							} catch (Exception e) {
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "loadArtistArt: artist=" + artistName, e);
			return false;
		}
		return ok;
	}
	
	/**
	 * Downloads each image in the map and then builds the derived sizes; see writeArtistArt.
	 */
	public static boolean saveArtistArt(Context context, long artistId, String artistName, ArtworkImageMap imageMap) {
		return writeArtistArt(context, artistId, artistName, imageMap, null, null);
	}
	
	public static boolean saveArtistFile(Context context, long artistId, String artistName, File srcFile) {
		return writeArtistArt(context, artistId, artistName, null, srcFile, null);
	}
	
	/**
	 * Copies the stream into a temporary file in the app's cache folder and saves from that file.
	 * The temporary file is deleted in the finally block whether or not the save worked, and false
	 * is returned if storage is not mounted or the file cannot be created.
	 */
	public static boolean saveArtistStream(Context context, long artistId, String artistName, InputStream stream) {
		boolean ok = false;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.lorvirel.playerprolegacy/cache/");
			if(dir.exists() || dir.mkdirs()) {
				// Create a temporary file for the bitmap chunks
				File tempFile = null;
				try {
					tempFile = File.createTempFile("playerpro.tmp.", ".ppo", dir);
				} catch (IOException e) {
				}
				if(tempFile != null) {
					try {
						if(ArtworkHelper2.writeStreamToFile(tempFile, stream)) {
							// Save the artist art from the file
							ok = ArtworkHelper.saveArtistFile(context, artistId, artistName, tempFile);
						}
					} finally {
						tempFile.delete();
					}
				}
			}
		}
		return ok;
	}
	
	public static boolean saveArtistBytes(Context context, long artistId, String artistName, byte[] bytes) {
		return writeArtistArt(context, artistId, artistName, null, null, bytes);
	}
	
	/*
	 * Can use only one source at a time (imageMap, srcFile, bytes)
	 */
	private static boolean writeArtistArt(Context context, long artistId, String artistName, ArtworkImageMap imageMap, File srcFile, byte[] bytes) {
		boolean ok = false;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Artists");
			if(dir.exists() || dir.mkdirs()) {
				String artistHash = "playerpro.artist." + getArtistHash(artistId, artistName) + ".";
				File largeFile, gridFile, squareFile, tempFile;
				StringBuilder builder = new StringBuilder();
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				// RGB_565 uses two bytes per pixel and has no alpha channel; the JPEG copies
				// written below carry no alpha either.
				bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
				
				if(imageMap != null) {
					ok = true;
					//
					// Download the original large file
					//
					for(ImageSize size : imageMap.getSizes()) {
						ArtworkImage image = imageMap.getImage(size);
						if(image != null) {
							builder.delete(0, builder.length());
							builder.append(artistHash)
								.append(size.toString().toLowerCase()).append(".ppo");
							File dstFile = new File(dir, builder.toString());
							// Because of the short circuit, once one download fails,
							// downloadToFile is not called for the remaining sizes and ok stays
							// false.
							ok = ok && ArtworkHelper2.downloadToFile(dstFile, image.getUrl());
						}
					}
					
					builder.delete(0, builder.length());
					builder.append(artistHash)
					.append(ImageSize.LARGE.toString().toLowerCase()).append(".ppo");
					largeFile = new File(dir, builder.toString());
					//
					// Get the file size so that we can decode it properly
					//
					bitmapOptions.inJustDecodeBounds = true;
					if(largeFile.exists()) {
						BitmapFactory.decodeFile(largeFile.getAbsolutePath(), bitmapOptions);
					}
					//
					// Needs to generate a smaller size large art because otherwise
					// it will be larger than what it needs to be.
					//
					int thumbnailSize = ArtworkHelper2.getThumbnailSize(context);
					// Only a downloaded image larger than the thumbnail size on either side is
					// rescaled and re-encoded over itself; a smaller one is kept as downloaded.
					if(largeFile.exists() && (bitmapOptions.outWidth > thumbnailSize || bitmapOptions.outHeight > thumbnailSize)) {
						Bitmap bitmap = BitmapHelper.decodeScaledFile(largeFile, bitmapOptions.outWidth, bitmapOptions.outHeight, thumbnailSize, thumbnailSize, bitmapOptions);
						// A null config means the decoded format has no public Bitmap.Config, so
						// the image is copied into RGB_565 before JPEG compression, and the
						// original is recycled only when the copy is a different object.
						if(bitmap != null && bitmap.getConfig() == null) {
							Bitmap newBitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
							if(newBitmap != null && newBitmap != bitmap) {
					            bitmap.recycle();
								bitmap = newBitmap;
							}
						}
						if(bitmap != null) {
				            BufferedOutputStream out = null;
				            boolean compressed = false;
				            try {
				            	out = new BufferedOutputStream(new FileOutputStream(largeFile), 32 * 1024);
				            	compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
				                // ok also stays false if a download failed, even when this
				                // re-encode works.
				                ok = ok && compressed;
				            } catch (Exception e) {
								Log.e(TAG, "Failed to create a resized large copy of bitmap for artist: " + artistName);
				            } finally {
				            	if(out != null) {
				            		try { out.close(); } catch (Exception ex) {  }
				            	}
				            }
							// A failed compress leaves a partly written large file, so it is
							// deleted; the grid and square steps then find no large file and are
							// skipped.
							if(!compressed && largeFile.exists()) {
					            largeFile.delete();
							}
							bitmap.recycle();
						} else {
							// The oversized download could not be decoded, so it is removed
							// instead of being kept at full size.
							largeFile.delete();
						}
					}
				} else {
					//
					// Copy the original to the large file
					//
					bitmapOptions.inJustDecodeBounds = true;
					if(srcFile != null) {
						BitmapFactory.decodeFile(srcFile.getAbsolutePath(), bitmapOptions);
					} else {
						// When srcFile is null this path reads bytes, so the caller must pass one
						// non-null source; saveArtistBytes with null bytes would fail on
						// bytes.length.
						BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bitmapOptions);
					}
					//
					// Needs to generate a smaller size large art because otherwise
					// it will be larger than what it needs to be.
					//
					int thumbnailSize = ArtworkHelper2.getThumbnailSize(context);
					// For example, with a thumbnail size of 300, a 1200x800 source is decoded
					// scaled toward 300x300 and saved as JPEG at quality 75, while a 250x250
					// source goes to the plain copy branch below.
					if(bitmapOptions.outWidth > thumbnailSize || bitmapOptions.outHeight > thumbnailSize) {
		            	Bitmap bitmap;
		            	if(srcFile != null) {
		            		bitmap = BitmapHelper.decodeScaledFile(srcFile, bitmapOptions.outWidth, bitmapOptions.outHeight, thumbnailSize, thumbnailSize, bitmapOptions);
		            	} else {
		            		bitmap = BitmapHelper.decodeBytesScaled(bytes, bitmapOptions.outWidth, bitmapOptions.outHeight, thumbnailSize, thumbnailSize, bitmapOptions);
		            	}
						if(bitmap != null && bitmap.getConfig() == null) {
							Bitmap newBitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
							if(newBitmap != null && newBitmap != bitmap) {
					            bitmap.recycle();
								bitmap = newBitmap;
							}
						}
						if(bitmap != null) {
							builder.delete(0, builder.length());
							builder.append(artistHash)
								.append(ImageSize.LARGE.toString().toLowerCase()).append(".ppo");
							largeFile = new File(dir, builder.toString());
				            BufferedOutputStream out = null;
				            try {
				            	out = new BufferedOutputStream(new FileOutputStream(largeFile), 32 * 1024);
				                // Here ok is simply the compress result; if the bitmap could not
				                // be decoded, ok stays false and no large file is written.
				                ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
				            } catch (Exception e) {
								Log.e(TAG, "Failed to create a resized large copy of bitmap for artist: " + artistName);
				            } finally {
				            	if(out != null) {
				            		try { out.close(); } catch (Exception ex) {  }
				            	}
				            }
							if(!ok && largeFile.exists()) {
					            largeFile.delete();
							}
							bitmap.recycle();
						}
					} else {
						//
						// We don't need to generate a smaller version of the large size,
						// so just copy to the file like one would expect.
						//
						builder.delete(0, builder.length());
						builder.append(artistHash)
						.append(ImageSize.LARGE.toString().toLowerCase()).append(".ppo");
						largeFile = new File(dir, builder.toString());
						if(srcFile != null) {
							// The source is copied byte for byte, so the large file keeps the
							// source format instead of being re-encoded as JPEG.
							ok = ArtworkHelper2.copyFile(srcFile, largeFile);
						} else {
				            BufferedOutputStream out = null;
				            try {
				            	out = new BufferedOutputStream(new FileOutputStream(largeFile), 32 * 1024);
				                out.write(bytes);
				                out.flush();
				                ok = true;
				            } catch (Exception e) {
								Log.e(TAG, "Failed to create a resized square copy of bitmap for artist: " + artistName);
				            } finally {
				            	if(out != null) {
				            		try { out.close(); } catch (Exception ex) {  }
				            	}
				            }
						}
					}
				}
				
				//
				// Create the scaled grid and small versions from the large art (if present)
				//
				
				int gridSize = ArtworkHelper2.getGridItemSize(context);
				// Despite its name, thumbnailSize here is the list row dimension, which is used
				// for the square file; the grid copy uses gridSize.
				int thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.default_list_dimen);
				boolean gridOk = false;
				builder.delete(0, builder.length());
				builder.append(artistHash)
					.append(ImageSize.LARGE.toString().toLowerCase()).append(".ppo");
				// The large file is rebuilt from the hash on every path, so the grid and square
				// copies come from whatever large file exists now, even one left from an earlier
				// save when this save failed.
				largeFile = new File(dir, builder.toString());
				if(largeFile.exists()) {
					//
					// Generate the file that will be used for the grid view
					//
					Bitmap bitmap = BitmapHelper.decodeScaledFile(largeFile, -1, -1, gridSize, gridSize, bitmapOptions);
					if(bitmap != null) {
						builder.delete(0, builder.length());
						builder.append(artistHash)
							.append(ImageSize.LARGE.toString().toLowerCase())
							.append(".").append(gridSize).append(".").append(gridSize).append(".ppo");
						gridFile = new File(dir, builder.toString());
			            BufferedOutputStream out = null;
			            try {
			            	out = new BufferedOutputStream(new FileOutputStream(gridFile), 32 * 1024);
			                // The grid file name carries the size twice, for example
			                // "large.300.300", matching the exact-size lookup in getArtistBitmap.
			                gridOk = bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
			            } catch (Exception e) {
							Log.e(TAG, "Failed to create a resized large copy of bitmap for artist: " + artistName);
			            } finally {
			            	if(out != null) {
			            		try { out.close(); } catch (Exception ex) {  }
			            	}
			            }
			            if(!gridOk && gridFile.exists()) {
			            	gridFile.delete();
			            }
						bitmap.recycle();
					}
				}
				boolean smallOk = false;
				builder.delete(0, builder.length());
				builder.append(artistHash)
					.append(ImageSize.LARGE.toString().toLowerCase()).append(".ppo");
				// tempFile here is just the large file again, under another variable, used as the
				// source for the list-size square.
				tempFile = new File(dir, builder.toString());
				if(tempFile.exists()) {
					//
					// Generate the small square file used for lists
					//
					Bitmap bitmap = BitmapHelper.decodeScaledFile(tempFile, -1, -1, thumbnailSize, thumbnailSize, bitmapOptions);
					if(bitmap != null) {
						builder.delete(0, builder.length());
						builder.append(artistHash)
							.append(ImageSize.SQUARE.toString().toLowerCase())
							.append(".").append(thumbnailSize).append(".").append(thumbnailSize).append(".ppo");
						squareFile = new File(dir, builder.toString());
			            BufferedOutputStream out = null;
			            try {
			            	out = new BufferedOutputStream(new FileOutputStream(squareFile), 32 * 1024);
			                smallOk = bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
			            } catch (Exception e) {
							Log.e(TAG, "Failed to create a resized square copy of bitmap for artist: " + artistName);
			            } finally {
			            	if(out != null) {
			            		try { out.close(); } catch (Exception ex) {  }
			            	}
			            }
			            if(!smallOk && squareFile.exists()) {
			            	squareFile.delete();
			            }
						bitmap.recycle();
					}
				}
			}
		}
		return ok;
	}
	
	/**
	 * Deletes every file whose name starts with the artist's hash prefix and recreates each one
	 * empty, so lookups see placeholders and the art is not searched for again. Returns true when
	 * storage is mounted and no delete failed, including when the folder does not exist.
	 */
	public static boolean deleteArtistArt(Long artistId, String artistName) {
		boolean ok = false;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			ok = true;
			File dir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Artists");
			if(dir.exists()) {
				String artistHash = "playerpro.artist." + getArtistHash(artistId, artistName) + ".";
				File[] files = dir.listFiles(new PrefixFilenameFilter(artistHash));
				if(files != null) {
					for(int index = 0; index < files.length; index++) {
						// Because of the short circuit, after one delete fails the remaining files
						// are not deleted, but createNewFile is still called on each of them.
						ok = ok && files[index].delete();
						// Replace with a blank file, so the art is not searched again
						try { files[index].createNewFile(); } catch (Exception e) { }
					}
				}
			}
		}
		return ok;
	}
	
}
