/*
 * Answers the level-range and per-band centre-frequency queries with fixed values, in the
 * millibels and milliHertz that Equalizer reports, and leaves every other parameter to
 * ShadowEqualizer.
 */
package host.audiofx;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import java.nio.ByteBuffer;
import java.util.Optional;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * Stand-in for the device's equalizer. Robolectric's ShadowEqualizer has five bands but a level
 * range of 0..0 and no centre frequencies; this shadow gives the five bands the range (-15..15 dB)
 * and centre frequencies (60 Hz .. 14 kHz) of a common device equalizer. Levels set are kept, as
 * ShadowAudioEffect keeps every parameter. Tests take it with
 * {@code @Config(shadows = DeviceEqualizer.class)}.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {
    private static final int[] CENTER_FREQUENCIES = {60000, 230000, 910000, 3600000, 14000000};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        byte[] key = new byte[parameter.limit()];
        for (int i = 0; i < key.length; i++) {
            key[i] = parameter.get(i);
        }
        int param = AudioEffect.byteArrayToInt(key, 0);
        if (param == Equalizer.PARAM_LEVEL_RANGE) {
            return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(
                    AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))));
        }
        if (param == Equalizer.PARAM_CENTER_FREQ && key.length == 8) {
            return Optional.of(ByteBuffer.wrap(
                    AudioEffect.intToByteArray(CENTER_FREQUENCIES[AudioEffect.byteArrayToInt(key, 4)])));
        }
        return super.getDefaultParameter(parameter);
    }
}
