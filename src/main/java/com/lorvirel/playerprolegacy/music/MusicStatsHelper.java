/*
 * Translates between 0–5 star ratings and the values stored in audio tags, and maintains a
 * per-file stats table reached through MusicStatsUris.EXTERNAL_URI whose rows are keyed by the
 * data column holding the file path. The rating methods use jaudiotagger and choose a scale by tag
 * type: ASF 0–99, MP4/FLAC/Vorbis 0–100, and ID3 popularimeter frames 0–255 whose owner string
 * names the player. The stats methods read a row, then update or insert it. The ones that write
 * are static synchronized, so calls within this process run one at a time. getTrackDetails joins
 * the MediaStore row, the file's tags and the stats row into one TrackDetails.
 */
package com.lorvirel.playerprolegacy.music;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagField;
import org.jaudiotagger.tag.asf.AsfFieldKey;
import org.jaudiotagger.tag.asf.AsfTag;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.id3.AbstractID3v2Frame;
import org.jaudiotagger.tag.id3.framebody.FrameBodyPOPM;
import org.jaudiotagger.tag.mp4.Mp4Tag;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentTag;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class MusicStatsHelper {
    /**
     * Day name, month name, day of month and 24-hour time joined by underscores in the default
     * locale; the pattern contains no spaces or colons.
     */
    final static SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("EEE_MMM_dd_HHmmss");
    
    /**
     * Writes a 0–5 star rating into tag, scaled for its format; app picks which player's ID3 scale
     * and owner string are used. A null tag is ignored, and any exception from the library is
     * logged and not rethrown. In the ASF and ID3 branches any value outside 0–4 takes the top
     * scale value.
     */
    public static void setStarRating(Tag tag, int rating, String app)
    {
        if (tag != null)
        {
            try
            {
                if (tag instanceof AsfTag)
                {
                    // ASF scale: 3 stars becomes 50, which getStarRating reads back as 3 because
                    // 50 is not below 50 but is below 75.
                    if (rating == 0)
                    {
                        rating = 0;
                    }
                    else if (rating == 1)
                    {
                        rating = 1;
                    }
                    else if (rating == 2)
                    {
                        rating = 25;
                    }
                    else if (rating == 3)
                    {
                        rating = 50;
                    }
                    else if (rating == 4)
                    {
                        rating = 75;
                    }
                    else
                    {
                        rating = 99;
                    }
                    String rawContent = tag.getFirst(FieldKey.RATING);
                    // An existing RATING field wins. Otherwise an existing SDB/Rating field is
                    // updated, so a file that already uses the alternate field is not given a
                    // second rating field.
                    if (rawContent != null && rawContent.length() > 0)
                    {
                        tag.setField(FieldKey.RATING, String.valueOf(rating));
                    }
                    else
                    {
                        String ttlContent = ((AsfTag) tag).getFirst(AsfFieldKey.MM_RATING);
                        if (ttlContent != null && ttlContent.length() > 0)
                        {
                            ((AsfTag) tag).setField(((AsfTag) tag).createField(AsfFieldKey.MM_RATING, String.valueOf(rating)));
                        }
                        else
                        {
                            // Not found, use most likely
                            tag.setField(FieldKey.RATING, String.valueOf(rating));
                        }
                    }
                }
                else if (tag instanceof Mp4Tag ||
                        tag instanceof FlacTag ||
                        tag instanceof VorbisCommentTag)
                {
                    // Linear 0–100 scale: 3 stars gives 60 and 5 gives 100, and getStarRating maps
                    // 60*5/100 back to 3.
                    rating = (rating * 100)/5;
                    tag.setField(FieldKey.RATING, String.valueOf(rating));
                }
                else
                {
                    // Owner text stored in the popularimeter frame; getStarRating picks a frame by
                    // testing the start of this text.
                    String owner;
                    // 2 stars becomes 64, which getStarRating places in its 54–113 range and reads
                    // back as 2.
                    if ("wmp".equals(app))
                    {
                        owner = "Windows Media Player 9 Series";
                        if (rating == 0)
                        {
                            rating = 0;
                        }
                        else if (rating == 1)
                        {
                            rating = 1;
                        }
                        else if (rating == 2)
                        {
                            rating = 64;
                        }
                        else if (rating == 3)
                        {
                            rating = 128;
                        }
                        else if (rating == 4)
                        {
                            rating = 196;
                        }
                        else
                        {
                            rating = 255;
                        }
                    }
                    else if ("mm".equals(app))
                    {
                        // This scale tops out at 252; 1 star becomes 23, which getStarRating reads
                        // back as 1 because it lies in 9–28.
                        owner = "no@email";
                        if (rating == 0)
                        {
                            rating = 0;
                        }
                        else if (rating == 1)
                        {
                            rating = 23;
                        }
                        else if (rating == 2)
                        {
                            rating = 64;
                        }
                        else if (rating == 3)
                        {
                            rating = 128;
                        }
                        else if (rating == 4)
                        {
                            rating = 196;
                        }
                        else
                        {
                            rating = 252;
                        }
                    }
                    else
                    {
                        // Used for any other app value: steps of 51, so 3 stars becomes 153 and
                        // reads back as 3.
                        owner = "rating@winamp.com";
                        if (rating == 0)
                        {
                            rating = 0;
                        }
                        else if (rating == 1)
                        {
                            rating = 51;
                        }
                        else if (rating == 2)
                        {
                            rating = 102;
                        }
                        else if (rating == 3)
                        {
                            rating = 153;
                        }
                        else if (rating == 4)
                        {
                            rating = 204;
                        }
                        else
                        {
                            rating = 255;
                        }
                    }
                    // Written once, after the scale and owner string have been chosen above. The
                    // frame replaces the one of the same owner and leaves other players' frames.
                    TagField field = tag.createField(FieldKey.RATING, String.valueOf(rating));
                    // The owner is set only when the created field is an ID3v2 frame with a
                    // popularimeter body; any other field is stored without an owner being set.
                    if (field instanceof AbstractID3v2Frame && ((AbstractID3v2Frame) field).getBody() instanceof FrameBodyPOPM)
                    {
                        ((FrameBodyPOPM) ((AbstractID3v2Frame) field).getBody()).setEmailToUser(owner);
                    }
                    tag.setField(field);
                }
            }
            catch (Exception e)
            {
                Log.e("MusicStatsHelper", "Failed to write rating: ", e);
            }
        }
    }

    /**
     * Returns 0–5 stars read from tag, or 0 when tag is null or holds no usable rating. app
     * matters only for ID3 tags, where it picks which player's popularimeter frame is read.
     */
    public static int getStarRating(Tag tag, String app)
    {
        int rating = 0;
        if (tag != null)
        {
            if (tag instanceof AsfTag)
            {
                String rawContent = null;
                try
                {
                    // A missing or non-numeric RATING makes parseInt throw, which sends the read
                    // to the MM_RATING field; if that also fails, rating stays 0.
                    rawContent = tag.getFirst(FieldKey.RATING);
                    rating = Integer.parseInt(rawContent);
                }
                catch (Exception e)
                {
                    try
                    {
                        rawContent = ((AsfTag) tag).getFirst(AsfFieldKey.MM_RATING);
                        rating = Integer.parseInt(rawContent);
                    }
                    catch (Exception e2)
                    {
                        // Failed to read rating
                    }
                }
                
                // Rating is stored on a 0-100 scale
                if (rating != 0)
                {
                    // Thresholds mirror setStarRating: 25→2, 50→3, 75→4, 99 or more→5, and 1–24,
                    // including the 1 written for one star, →1. A negative value also lands on 1.
                    if (rating < 25)
                    {
                        rating = 1;
                    }
                    else if (rating < 50)
                    {
                        rating = 2;
                    }
                    else if (rating < 75)
                    {
                        rating = 3;
                    }
                    else if (rating < 99)
                    {
                        rating = 4;
                    }
                    else
                    {
                        rating = 5;
                    }
                }
            }
            else if (tag instanceof Mp4Tag ||
                    tag instanceof FlacTag ||
                    tag instanceof VorbisCommentTag)
            {
                try
                {
                    String rawContent = tag.getFirst(FieldKey.RATING);
                    rating = Integer.parseInt(rawContent);
                }
                catch (Exception e)
                {
                    // Failed to read rating
                }
                
                // Values above 100 are read as 0–255: 200 gives 200*5/255 = 3.92, rounded to 4.
                // Anything else is read as 0–100: 60 gives 3.0, so 3.
                if (rating > 100)
                {
                    // 0-255 scale
                    rating = Math.round(rating*5.0f/255f);
                }
                else
                {
                    // 0-100 scale
                    rating = Math.round(rating*5.0f/100f);
                }
                // The clamp catches negatives and values above 255; 400 gives 7.8, rounded to 8
                // and clamped to 5.
                if (rating < 0)
                {
                    rating = 0;
                }
                else if (rating > 5)
                {
                    rating = 5;
                }
            }
            else
            {
                try
                {
                    // Each RATING field of an ID3 tag is expected to be a popularimeter frame. The
                    // first frame whose owner starts with the app's prefix supplies the raw 0–255
                    // value. A body of another type makes the cast throw, which is handled like
                    // finding no frame.
                    List<TagField> names = tag.getFields(FieldKey.RATING);
                    String emailStarts = null;
                    if ("mm".equals(app))
                    {
                        emailStarts = "no@email";
                    }
                    else if ("wmp".equals(app))
                    {
                        emailStarts = "Windows Media Player";
                    }
                    else if ("wnp".equals(app))
                    {
                        emailStarts = "rating@winamp.com";
                    }
                    else
                    {
                        // Any app other than these three reads frames whose owner starts with
                        // PlayerPro.
                        emailStarts = "PlayerPro";
                    }
                    
                    // Stays -1 when no matching rating frame is found
                    rating = -1;
                    for (int i = 0; i < names.size(); i++)
                    {
                        TagField tagField = names.get(i);
                        if (tagField instanceof AbstractID3v2Frame)
                        {
                            FrameBodyPOPM fbp = (FrameBodyPOPM) ((AbstractID3v2Frame) tagField).getBody();
                            String email = fbp.getEmailToUser();
                            if (email != null && email.startsWith(emailStarts))
                            {
                                rating = (int) fbp.getRating();
                                break;
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    Log.e("MusicStatsHelper", "Failed to retrieve rating from file: ", ex);
                    rating = -1;
                }
                
                if (rating < 0)
                {
                    // Fall back to just reading the text RATING field
                    try
                    {
                        String rawContent = tag.getFirst(FieldKey.RATING);
                        rating = Integer.parseInt(rawContent);
                    }
                    catch (Exception e)
                    {
                        // Not a valid field, not rated
                        rating = 0;
                    }
                }
                
                // The ranges accept every writer's scale. 1, 23 and 51 map to 1; 64 and 102 map to
                // 2; 128 and 153 to 3; 196 and 204 to 4; 219 and above, such as 252 and 255, to 5.
                // Values 2–8 count as unrated, and 29 on its own maps to 2.
                if (rating == 0 || (rating > 1 && rating < 9))
                {
                    rating = 0;
                }
                else if (rating == 1 || (rating > 8 && rating < 29) || (rating > 29 && rating < 54))
                {
                    rating = 1;
                }
                else if (rating == 29 || (rating > 53 && rating < 114))
                {
                    rating = 2;
                }
                else if (rating > 113 && rating < 168)
                {
                    rating = 3;
                }
                else if (rating > 167 && rating < 219)
                {
                    rating = 4;
                }
                else
                {
                    rating = 5;
                }
            }
        }
        return rating;
    }
    
    /**
     * Adds one play for path and stamps last_played with the current time, inserting a first row
     * with one play when none exists. A null path does nothing. synchronized keeps two calls in
     * this process from reading the same old count.
     */
    public static synchronized void incrementPlayCount(Context context, String path)
    {
        if (path != null)
        {
            ContentResolver resolver = context.getContentResolver();
            long newPlayCount = 0;
            Cursor cursor = resolver.query(MusicStatsUris.EXTERNAL_URI, new String[] { "play_count" },
                    "data=?", new String[] { path }, null);
            // An existing row gets only play_count and last_played changed; last_update keeps its
            // value, while the insert branch sets it.
            if (cursor != null && cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    newPlayCount = cursor.getLong(0);
                }
                // If moveToFirst fails despite a positive count, the count starts from 0 and
                // becomes 1.
                newPlayCount += 1;
                ContentValues values = new ContentValues();
                values.put("play_count", newPlayCount);
                values.put("last_played", System.currentTimeMillis());
                resolver.update(MusicStatsUris.EXTERNAL_URI, values, "data=?", new String[] { path });
            }
            else
            {
                // A new row gets the same timestamp for last_played and last_update.
                final long now = System.currentTimeMillis();
                ContentValues values = new ContentValues();
                values.put("data", path);
                values.put("play_count", 1);
                values.put("skip_count", 0);
                values.put("rating", 0);
                values.put("last_played", now);
                values.put("last_update", now);
                
                resolver.insert(MusicStatsUris.EXTERNAL_URI, values);
            }
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }
    
    /**
     * Adds 1 to skip_count for every path that already has a stats row, and inserts a row with one
     * skip for the others. Everything is applied as one provider batch. An empty array builds "data IN
     * )", which is invalid SQL. Duplicate paths are only counted once.
     */
    public static synchronized void incrementSkipCount(Context context, String[] deletedPaths)
    {
        ContentResolver resolver = context.getContentResolver();
        
        // Builds one placeholder per path; for three paths the clause is data IN (?,?,?), because
        // deleteCharAt removes the trailing comma.
        final StringBuilder where = new StringBuilder();
        where.append("data");
        where.append(" IN (");
        for (int i = 0; i < deletedPaths.length; i++)
        {
            where.append("?,");
        }
        where.deleteCharAt(where.length() - 1);
        where.append(")");
        
        // Paths are bound as selection arguments, one per placeholder, in the order given.
        Cursor cursor = resolver.query(MusicStatsUris.EXTERNAL_URI, 
                new String[] { "data", "skip_count" },
                where.toString(), deletedPaths, null);
        
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        HashSet<String> foundPaths = new HashSet<String>();
        if (cursor != null && cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                String path = cursor.getString(0);
                long skipCount = cursor.getLong(1); 
                // Each found row becomes an update to its own current skip_count plus one,
                // selected by the path the provider returned.
                operations.add(ContentProviderOperation.newUpdate(MusicStatsUris.EXTERNAL_URI)
                        .withValue("skip_count", skipCount + 1)
                        .withSelection("data=?", new String[] { path })
                        .build());
                foundPaths.add(path);
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }
        // Any path the query did not return gets an insert instead of an update.
        for (int i = 0; i < deletedPaths.length; i++)
        {
            String path = deletedPaths[i];
            if (!foundPaths.contains(path))
            {
                // The new row for a skipped track counts this skip.
                operations.add(ContentProviderOperation.newInsert(MusicStatsUris.EXTERNAL_URI)
                        .withValue("data", path)
                        .withValue("skip_count", 1)
                        .withValue("play_count", 0)
                        .withValue("rating", 0)
                        .withValue("last_played", 0)
                        .withValue("last_update", System.currentTimeMillis())
                        .build());
            }
        }
        if (operations.size() > 0)
        {
            try
            {
                // Updates and inserts go to the provider authority in one applyBatch call; a
                // failure is only logged, so the caller gets no signal of whether counts changed.
                resolver.applyBatch("com.lorvirel.playerprolegacy", operations);
            }
            catch (Exception e)
            {
                Log.e("MusicStatsHelper", "Failed to update batch skip count: ", e);
            }
        }
    }

    /**
     * Builds a TrackDetails for the MediaStore track with this id, and returns an empty one when
     * the id has no row. Each tag field falls back to the not-available text on its own. Stats
     * fields stay unset when the path has no stats row.
     */
    public static TrackDetails getTrackDetails(Context context, long trackId)
    {
        TrackDetails details = new TrackDetails();
        String 
        where = MediaStore.Audio.Media._ID + "=" + String.valueOf(trackId);
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                new String [] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_ADDED}, where, null, null);
        // The id is compared with _ID, so at most one row matches and only the first is used.
        if (cursor != null && cursor.moveToFirst())
        {
            String naString = context.getString(R.string.get_details_na);
            String path = cursor.getString(0);
            details.path = path;
            
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
            // DATE_ADDED is in seconds, so it is multiplied by 1000 for the formatter, which
            // expects milliseconds.
            details.dateAdded = dateFormat.format(cursor.getLong(1)*1000);
            String rating;
            String lastPlayed;
            String playCount;
            String skipCount;
            
            try
            {
                File file = new File(path);
                AudioFile f = AudioFileIO.read(file);
                try
                {
                    AudioHeader header = f.getAudioHeader();
                    String encoding = header.getEncodingType();
                    long len = header.getTrackLength();
                    String sRate = header.getSampleRate();
                    String sChannels = header.getChannels();
                    String sBitRate = header.getBitRate();
                    
                    // The size is shown in KiB by integer division, so a 5,000,000-byte file shows
                    // 4882 Kb.
                    details.audioInfo = encoding + ", " + len + " Secs, "
                            + sRate + " Hz, " + sChannels + ", " + sBitRate
                    + " Kbps , " + (file.length()/1024) + " Kb";
                }
                catch (Exception e)
                {
                    details.audioInfo = naString;
                }

                // Each tag field is read in its own try, so one failing field keeps the
                // not-available text without losing the others; a null tag makes every read throw
                // and leaves them all not available.
                String title = naString, album = naString, artist = naString, albumArtist = naString, 
                        composer = naString, track = naString, discNumber = naString, year = naString;
                Tag tag = f.getTag();
                try
                {
                    title = tag.getFirst(FieldKey.TITLE);
                }
                catch (Exception e)
                {
                }
                details.title = title;
                try
                {
                    album = tag.getFirst(FieldKey.ALBUM);
                }
                catch (Exception e)
                {
                }
                details.album = album;
                try
                {
                    artist = tag.getFirst(FieldKey.ARTIST);
                }
                catch (Exception e)
                {
                }
                details.artist = artist;
                try
                {
                    albumArtist = tag.getFirst(FieldKey.ALBUM_ARTIST);
                }
                catch (Exception e)
                {
                }
                details.albumArtist = albumArtist;
                try
                {
                    composer = tag.getFirst(FieldKey.COMPOSER);
                }
                catch (Exception e)
                {
                }
                details.composer = composer;
                try
                {
                    track = tag.getFirst(FieldKey.TRACK);
                }
                catch (Exception e)
                {
                }
                details.track = track;
                try
                {
                    discNumber = tag.getFirst(FieldKey.DISC_NO);
                }
                catch (Exception e)
                {
                }
                details.discNumber = discNumber;
                try
                {
                    year = tag.getFirst(FieldKey.YEAR);
                }
                catch (Exception e)
                {
                }
                details.year = year;
            }
            catch (Exception e)
            {
                // Audio read failed
                Log.e("MusicStatsHelper", "Failed to read tags: ", e);
            }
            
            // The stats lookup runs even when reading the file failed, so counts still show for
            // files whose tags cannot be read.
            Cursor statsCursor = context.getContentResolver().query(MusicStatsUris.EXTERNAL_URI,
                    new String[] { "last_played", "play_count", "rating", "skip_count" },
                    "data=?", new String[] { path }, null);
            if (statsCursor != null && statsCursor.moveToFirst())
            {
                long time = statsCursor.getLong(0);
                // A last_played of 0 marks a track never played and is shown as not available.
                if (time > 0)
                {
                    lastPlayed = dateFormat.format(time);
                }
                else
                {
                    lastPlayed = naString;
                }
                details.lastPlayed = lastPlayed;
                
                time = statsCursor.getLong(1);
                playCount = String.valueOf(time);
                details.playCount = playCount;
                
                int rt = statsCursor.getInt(2);
                // The stored rating is treated as 0–255 and shown as rounded stars: 128 gives
                // 2.51, shown as 3, and 255 gives 5.
                float fRating = (rt*5.0f)/255.0f;
                int starRating = Math.round(fRating);
                rating = String.valueOf(starRating);
                details.rating = rating;
                
                time = statsCursor.getLong(3);
                skipCount = String.valueOf(time);
                details.skipCount = skipCount;
            }
            if (statsCursor != null)
            {
                statsCursor.close();
            }
            cursor.close();
        }
        else
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return details;
    }

    /**
     * Inserts zero-filled stats rows for media added since the saved watermark, then advances the
     * watermark. Does nothing unless external storage is mounted.
     */
    public static synchronized void addNewTracksToStats(Context context, PlayerProSettings settings)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            long lastAdded = settings.getLastAdded();
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                    new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_ADDED }, 
                    MediaStore.Audio.Media.DATE_ADDED + ">" + String.valueOf(lastAdded), null, null);
            if (cursor != null)
            {
                final int cursorCount = cursor.getCount();
                if (cursorCount > 0)
                {
                    final int BATCH_SIZE = 5000;
                    // One batch is always added on top of the division: 12000 rows give 3 batches
                    // of 5000, 5000 and 2000, and 10000 rows also give 3, the last empty and
                    // skipped by the size check.
                    final int batchCount = (cursorCount/BATCH_SIZE)+ 1;
                    // Every existing stats path is read once here and rescanned for each batch to
                    // drop paths that already have rows.
                    Cursor statsCursor = context.getContentResolver().query(MusicStatsUris.EXTERNAL_URI, 
                            new String[] { "data" }, null, null, null);
                    if (statsCursor != null)
                    {
                        // Set to use for lookup with statsCursor
                        HashSet<String> tracksToInsert = new HashSet<String>();
                        
                        for (int batch = 0; batch < batchCount; batch++)
                        {
                            tracksToInsert.clear();
                            int batchSize = 0;
                            while (batchSize < BATCH_SIZE && cursor.moveToNext())
                            {
                                String path = cursor.getString(0);
                                long dateAdded = cursor.getLong(1);
                                // The watermark becomes the largest DATE_ADDED seen, whatever
                                // order the rows arrive in.
                                if (dateAdded > lastAdded)
                                {
                                    lastAdded = dateAdded;
                                }
                                // A set, so a path that appears twice in a batch is inserted once.
                                tracksToInsert.add(path);
                                batchSize++;
                            }
                            
                            // Rewinding is needed because the previous batch's scan left the stats
                            // cursor past its last row.
                            statsCursor.moveToPosition(-1);
                            while (statsCursor.moveToNext())
                            {
                                tracksToInsert.remove(statsCursor.getString(0));
                            }
                            
                            if (tracksToInsert.size() > 0)
                            {
                                ContentValues[] contentValuesArray = new ContentValues[tracksToInsert.size()];
                                int valueIndex = 0;
                                Iterator<String> iterator = tracksToInsert.iterator();
                                while (iterator.hasNext())
                                {
                                    String track = iterator.next();
                                    ContentValues values = new ContentValues();
                                    values.put("data", track);
                                    values.put("rating", 0);
                                    // last_update is 0 here, while the play and skip methods stamp
                                    // the current time on the rows they insert.
                                    values.put("last_update", 0);
                                    values.put("play_count", 0);
                                    values.put("skip_count", 0);
                                    values.put("last_played", 0);
                                    
                                    contentValuesArray[valueIndex] = values;
                                    valueIndex++;
                                }
                                // last_played of 0 means never played
                                context.getContentResolver().bulkInsert(MusicStatsUris.EXTERNAL_URI, contentValuesArray);
                            }
                        }
                        
                        // Saved only after every batch has been inserted and only when the stats
                        // cursor was available; when the stats query returns null, the same tracks
                        // are read again on the next call.
                        settings.setLastAdded(lastAdded);
                        settings.applyChanges();
                        statsCursor.close();
                    }
                }
                cursor.close();
            }
        }
    }
}
