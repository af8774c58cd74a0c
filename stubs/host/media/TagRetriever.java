package host.media;

import android.media.MediaMetadataRetriever;
import java.io.File;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Stand-in for the host's MediaMetadataRetriever reading a music file set by path: as on a device,
 * the album name and the picture embedded in the file's tag come from the file (read through
 * jaudiotagger); everything else is Robolectric's ShadowMediaMetadataRetriever. A test uses it with
 * {@code @Config(shadows = TagRetriever.class)}.
 */
@Implements(MediaMetadataRetriever.class)
public class TagRetriever extends ShadowMediaMetadataRetriever {
    private File file;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        file = new File(path);
        super.setDataSource(path);
    }

    @Implementation
    protected byte[] getEmbeddedPicture() {
        Tag tag = tag();
        Artwork art = tag == null ? null : tag.getFirstArtwork();
        return art == null ? null : art.getBinaryData();
    }

    @Implementation
    @Override
    protected String extractMetadata(int key) {
        String value = super.extractMetadata(key);
        Tag tag = tag();
        // Only the album key falls back to the file's tag, and only when the shadow holds no
        // value, while Android's retriever reads every key from the file.
        if (value == null && key == MediaMetadataRetriever.METADATA_KEY_ALBUM && tag != null) {
            value = tag.getFirst(FieldKey.ALBUM);
        }
        return value;
    }

    private Tag tag() {
        try {
            return file == null || !file.isFile() ? null : AudioFileIO.read(file).getTag();
        } catch (Exception e) {
            return null;
        }
    }
}
