/*
 * Dispatches playback commands to the service, matching either a "command" string extra or an
 * explicit action name. Transport commands call service methods directly, and shuffle, repeat and
 * rating change playback modes. Widget commands either redraw built-in widgets through their
 * providers or broadcast the current track's metadata to the widget pack under a per-size action.
 * The if-else chain is ordered so the first matching branch wins; an intent matching none does
 * nothing.
 */
package com.lorvirel.playerprolegacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprolegacy.widget.MediaAppWidgetProvider;
import com.lorvirel.playerprolegacy.widget.MediaAppWidgetProviderLarge;
import com.lorvirel.playerprolegacy.widget.MediaAppWidgetProviderMedium;
import com.lorvirel.playerprolegacy.widget.MediaAppWidgetProviderPlus;
import com.lorvirel.playerprolegacy.widget.MediaAppWidgetProviderSmall;

final class CommandReceiver extends BroadcastReceiver {
    final MediaPlaybackService service;

    CommandReceiver(MediaPlaybackService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The action can be null when only a command extra is sent. Each comparison puts the
        // constant first, so a null action or command just fails to match.
        String action = intent.getAction();
        String command = intent.getStringExtra("command");
        // next, previous, togglepause and pause accept either form. play, stop, partyshuffle and
        // the widget commands respond only to the extra, while shuffle, repeat and setrating
        // respond only to the action.
        if (("next".equals(command))
                || ("com.lorvirel.playerprolegacy.musicservicecommand.next".equals(action))) {
            this.service.next(true);
        } else if (("previous".equals(command))
                || ("com.lorvirel.playerprolegacy.musicservicecommand.previous".equals(action)))
            this.service.prev();
        else if (("togglepause".equals(command))
                || ("com.lorvirel.playerprolegacy.musicservicecommand.togglepause".equals(action)))
            if (MediaPlaybackService.playing) {
                // togglepause reads the static playing flag to choose between pause and play.
                this.service.pause();
                // A pause requested through this receiver always clears pausedByTransientLoss, the
                // same as the plain pause command below.
                this.service.pausedByTransientLoss = false;
            } else {
                this.service.play();
            }
        else if (("pause".equals(command))
                || ("com.lorvirel.playerprolegacy.musicservicecommand.pause".equals(action))) {
            this.service.pause();
            this.service.pausedByTransientLoss = false;
        } else if ("play".equals(command))
            this.service.play();
        else if ("stop".equals(command)) {
            // Stop also seeks to 0 and clears the transient-loss flag, so the stopped track is
            // left at its start.
            this.service.stopPlayback();
            this.service.seek(0L);
            this.service.pausedByTransientLoss = false;
        } else if ("com.lorvirel.playerprolegacy.musicservicecommand.shuffle"
                .equals(action))
            this.service.toggleShuffle();
        else if ("partyshuffle".equals(command)) {
            // partyshuffle switches between modes 2 and 0. From mode 2 it goes to 0; from 0, or
            // any other mode such as 1, it goes to 2.
            if (this.service.shuffleMode == 2)
                this.service.setShuffleMode(0);
            else
                this.service.setShuffleMode(2);
        } else if ("com.lorvirel.playerprolegacy.musicservicecommand.repeat"
                .equals(action))
            this.service.cycleRepeat();
        else if (action != null && action.startsWith(
                "com.lorvirel.playerprolegacy.musicservicecommand.setrating")) {
            // setrating1 to setrating5; message 14 shows the stars set, or that rating failed.
            int rating = action.charAt(action.length() - 1) - '0';
            // The rating is the last character minus '0', so setrating4 gives 4. Any other final
            // character gives a number outside 1 to 5, which is passed to setRating unchanged. The
            // message carries an Integer on success and null when setRating returns false.
            this.service.playerHandler.obtainMessage(14,
                    this.service.setRating(rating) ? Integer.valueOf(rating) : null).sendToTarget();
        }
        else if ("appwidgetupdate".equals(command))
            MediaAppWidgetProvider.updateFromService(this.service,
                    intent.getIntArrayExtra("appWidgetIds"));
        else if ("widgetpackupdatedefault".equals(command)) {
            // The default payload carries the track, artist and album names, the play state, the
            // album and artist ids, the file path, the preferid3 flag, and the queue position and
            // length.
            Intent update = new Intent(
                    "com.lorvirel.playerprolegacy.widgetpack.updatedefault");
            update.putExtra("artist", this.service.getArtistName());
            update.putExtra("track", this.service.getTrackName());
            update.putExtra("album", this.service.getAlbumName());
            update.putExtra("playing", MediaPlaybackService.isPlaying());
            update.putExtra("albumid", this.service.getAlbumId());
            update.putExtra("artistid", this.service.getArtistId());
            update.putExtra("filepath", this.service.getPath());
            update.putExtra("preferid3", this.service.settings.isPreferEmbedded());
            update.putExtra("queuepos", this.service.getQueuePosition());
            update.putExtra("queuelength", this.service.getQueueSize());
            this.service.sendBroadcast(update);
        } else if ("appwidgetsmallupdate".equals(command))
            MediaAppWidgetProviderSmall.performUpdate(this.service,
                    intent.getIntArrayExtra("appWidgetIds"));
        else if ("widgetpackupdatesmall".equals(command)) {
            // The small payload drops the album name and queue data and keeps the names, ids,
            // path, play state and preferid3.
            Intent update = new Intent(
                    "com.lorvirel.playerprolegacy.widgetpack.updatesmall");
            update.putExtra("artist", this.service.getArtistName());
            update.putExtra("track", this.service.getTrackName());
            update.putExtra("playing", MediaPlaybackService.isPlaying());
            update.putExtra("albumid", this.service.getAlbumId());
            update.putExtra("artistid", this.service.getArtistId());
            update.putExtra("filepath", this.service.getPath());
            update.putExtra("preferid3", this.service.settings.isPreferEmbedded());
            this.service.sendBroadcast(update);
        } else if ("appwidgetmediumupdate".equals(command))
            MediaAppWidgetProviderMedium.updateWidgets(this.service,
                    intent.getIntArrayExtra("appWidgetIds"));
        else if ("widgetpackupdatemedium".equals(command)) {
            // The medium payload is the small one plus the repeat and shuffle modes.
            Intent update = new Intent(
                    "com.lorvirel.playerprolegacy.widgetpack.updatemedium");
            update.putExtra("artist", this.service.getArtistName());
            update.putExtra("track", this.service.getTrackName());
            update.putExtra("playing", MediaPlaybackService.isPlaying());
            update.putExtra("albumid", this.service.getAlbumId());
            update.putExtra("artistid", this.service.getArtistId());
            update.putExtra("filepath", this.service.getPath());
            update.putExtra("preferid3", this.service.settings.isPreferEmbedded());
            update.putExtra("repeatmode", this.service.getRepeatMode());
            update.putExtra("shufflemode", this.service.getShuffleMode());
            this.service.sendBroadcast(update);
        } else if ("appwidgetlargeupdate".equals(command))
            MediaAppWidgetProviderLarge.updateWidgets(this.service,
                    intent.getIntArrayExtra("appWidgetIds"));
        else if ("widgetpackupdatelarge".equals(command)) {
            Intent update = new Intent(
                    "com.lorvirel.playerprolegacy.widgetpack.updatelarge");
            // The names and path are read once into locals because each is both sent as an extra
            // and passed to getRating to look up the track's rating.
            String artist = this.service.getArtistName();
            String album = this.service.getAlbumName();
            String track = this.service.getTrackName();
            String path = this.service.getPath();
            update.putExtra("artist", artist);
            update.putExtra("album", album);
            update.putExtra("track", track);
            update.putExtra("playing", MediaPlaybackService.isPlaying());
            update.putExtra("albumid", this.service.getAlbumId());
            update.putExtra("artistid", this.service.getArtistId());
            update.putExtra("filepath", path);
            update.putExtra("preferid3", this.service.settings.isPreferEmbedded());
            update.putExtra("repeatmode", this.service.getRepeatMode());
            update.putExtra("shufflemode", this.service.getShuffleMode());
            update.putExtra(
                    "rating",
                    MediaPlaybackService.getRating(this.service, track, artist,
                            album, path));
            this.service.sendBroadcast(update);
        } else if ("appwidgetplusupdate".equals(command))
            MediaAppWidgetProviderPlus.updateWidgets(this.service,
                    intent.getIntArrayExtra("appWidgetIds"));
        else if ("widgetpackupdateplus".equals(command))
            MediaPlaybackService.broadcastWidgetPackUpdate(this.service,
                    new String[] { "com.lorvirel.playerprolegacy.widgetpack.updateplus" });
    }
}
