/*
 * Builds media files byte by byte or through jaudiotagger and ImageIO, so tracks, videos and
 * images exist only once a run makes them. mp4Duration reads back the duration that writeMp4
 * writes, which lets the scanner fill a video's duration without a real decoder.
 */
package host.media;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.ArtworkFactory;

/**
 * Stand-in for the files a device would hold: writes short WAV tracks (tags through jaudiotagger),
 * MP4 video headers and solid-colour images at run time, so nothing binary is kept in the tree.
 * Also reads an MP4's duration from its movie header, which jaudiotagger does not read for video.
 */
public final class MediaFiles {
    private static final int RATE = 8000;

    private MediaFiles() {
    }

    /** A mono 16-bit PCM WAV of the given length holding a quiet 440 Hz tone. */
    public static File writeWav(File file, int seconds) throws IOException {
        int samples = RATE * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(2 * RATE)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (2000 * Math.sin(2 * Math.PI * 440 * i / RATE)));
        }
        return write(file, b.array());
    }

    /**
     * Writes the tags that are not null (year and track when above 0) and, when artwork is given,
     * that image as the embedded picture.
     */
    public static void tag(File file, String title, String artist, String album, String albumArtist,
            String composer, String genre, int year, int track, File artwork) throws Exception {
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        String[] values = {title, artist, album, albumArtist, composer, genre,
                year > 0 ? String.valueOf(year) : null, track > 0 ? String.valueOf(track) : null};
        FieldKey[] keys = {FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.ALBUM_ARTIST,
                FieldKey.COMPOSER, FieldKey.GENRE, FieldKey.YEAR, FieldKey.TRACK};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) {
                tag.setField(keys[i], values[i]);
            }
        }
        if (artwork != null) {
            tag.setField(ArtworkFactory.createArtworkFromFile(artwork));
        }
        audio.commit();
    }

    /** A video file as far as the host reads it: an MP4 file type box and a movie header with the duration. */
    public static File writeMp4(File file, int seconds) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(24 + 8 + 108);
        b.putInt(24).put("ftypisom".getBytes()).putInt(0x200).put("isommp41".getBytes());
        b.putInt(8 + 108).put("moov".getBytes()).putInt(108).put("mvhd".getBytes());
        b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000).putInt(0x10000).putShort((short) 0x100);
        b.position(b.position() + 10);
        for (int m : new int[] {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) {
            b.putInt(m);
        }
        b.position(b.position() + 24);
        b.putInt(1);
        return write(file, b.array());
    }

    /** The duration in ms that an MP4's movie header (moov/mvhd) gives, or 0 without one. */
    public static int mp4Duration(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            while (in.getFilePointer() + 8 <= in.length()) {
                long start = in.getFilePointer();
                long size = in.readInt() & 0xffffffffL;
                String type = new String(new byte[] {in.readByte(), in.readByte(), in.readByte(), in.readByte()});
                if (type.equals("mvhd")) {
                    boolean wide = in.readInt() >>> 24 == 1;
                    in.skipBytes(wide ? 16 : 8);
                    long scale = in.readInt();
                    long duration = wide ? in.readLong() : in.readInt() & 0xffffffffL;
                    return scale == 0 ? 0 : (int) (duration * 1000 / scale);
                }
                if (size < 8) {
                    return 0;
                }
                if (!type.equals("moov")) {
                    in.seek(start + size);
                }
            }
        }
        return 0;
    }

    /** A 300x300 image of one colour (0xRRGGBB), JPEG or PNG after the file's extension. */
    public static File writeImage(File file, int rgb) throws IOException {
        return writeImage(file, rgb, 300, 300);
    }

    public static File writeImage(File file, int rgb, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        file.getParentFile().mkdirs();
        String name = file.getName().toLowerCase();
        ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", file);
        return file;
    }

    private static File write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }
}
