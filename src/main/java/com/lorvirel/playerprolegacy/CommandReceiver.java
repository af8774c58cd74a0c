package com.lorvirel.playerprolegacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprolegacy.widget.MediaAppWidgetProvider;
import com.lorvirel.playerprolegacy.widget.MediaAppWidgetProviderLarge;
import com.lorvirel.playerprolegacy.widget.MediaAppWidgetProviderMedium;
import com.lorvirel.playerprolegacy.widget.MediaAppWidgetProviderPlus;
import com.lorvirel.playerprolegacy.widget.MediaAppWidgetProviderSmall;

/**
 * Receives playback commands for the service, matched either by the "command" string extra or by
 * the intent action; only the first matching branch runs.
 */
final class CommandReceiver extends BroadcastReceiver {
    final MediaPlaybackService service;

    CommandReceiver(MediaPlaybackService paramMediaPlaybackService) {
        this.service = paramMediaPlaybackService;
    }

    @Override
    public final void onReceive(Context paramContext, Intent paramIntent) {
        String stringExtra;
        String stringExtra2;
        stringExtra = paramIntent.getAction();
        stringExtra2 = paramIntent.getStringExtra("command");
        // The "command" extra is checked before the action in each test, so a single intent
        // carrying both acts on whichever branch comes first.
        if (("next".equals(stringExtra2))
                || ("com.lorvirel.playerprolegacy.musicservicecommand.next".equals(stringExtra))) {
            this.service.next(true);
        } else if (("previous".equals(stringExtra2))
                || ("com.lorvirel.playerprolegacy.musicservicecommand.previous".equals(stringExtra)))
            this.service.prev();
        else if (("togglepause".equals(stringExtra2))
                || ("com.lorvirel.playerprolegacy.musicservicecommand.togglepause".equals(stringExtra)))
            if (MediaPlaybackService.playing) {
                // A user pause clears pausedByTransientLoss, so a pause from a transient audio
                // loss is no longer treated as one.
                this.service.pause();
                this.service.pausedByTransientLoss = false;
            } else {
                this.service.play();
            }
        else if (("pause".equals(stringExtra2))
                || ("com.lorvirel.playerprolegacy.musicservicecommand.pause".equals(stringExtra))) {
            this.service.pause();
            this.service.pausedByTransientLoss = false;
        } else if ("play".equals(stringExtra2))
            this.service.play();
        else if ("stop".equals(stringExtra2)) {
            // Stop is done as stop, rewind to 0, then clear the transient-loss flag, so a later
            // play starts from the beginning.
            this.service.stopPlayback();
            this.service.seek(0L);
            this.service.pausedByTransientLoss = false;
        } else if ("com.lorvirel.playerprolegacy.musicservicecommand.shuffle"
                .equals(stringExtra))
            this.service.toggleShuffle();
        else if ("partyshuffle".equals(stringExtra2)) {
            // Party shuffle toggles between mode 2 and mode 0; any other current mode, such as 1,
            // is switched to 2.
            if (this.service.shuffleMode == 2)
                this.service.setShuffleMode(0);
            else
                this.service.setShuffleMode(2);
        } else if ("com.lorvirel.playerprolegacy.musicservicecommand.repeat"
                .equals(stringExtra))
            this.service.cycleRepeat();
        else if (stringExtra != null && stringExtra.startsWith(
                "com.lorvirel.playerprolegacy.musicservicecommand.setrating")) {
            // setrating1 to setrating5; message 14 shows the stars set, or that rating failed.
            int rating = stringExtra.charAt(stringExtra.length() - 1) - '0';
            this.service.playerHandler.obtainMessage(14,
                    this.service.setRating(rating) ? Integer.valueOf(rating) : null).sendToTarget();
        }
        else if ("appwidgetupdate".equals(stringExtra2))
            MediaAppWidgetProvider.updateFromService(this.service,
                    paramIntent.getIntArrayExtra("appWidgetIds"));
        else if ("widgetpackupdatedefault".equals(stringExtra2)) {
            // The widget-pack broadcasts carry different extra sets: default adds album and queue
            // position and length, small omits album, medium adds repeat and shuffle, and large
            // adds album and rating as well.
            Intent localIntent2 = new Intent(
                    "com.lorvirel.playerprolegacy.widgetpack.updatedefault");
            localIntent2.putExtra("artist", this.service.getArtistName());
            localIntent2.putExtra("track", this.service.getTrackName());
            localIntent2.putExtra("album", this.service.getAlbumName());
            localIntent2.putExtra("playing", MediaPlaybackService.isPlaying());
            localIntent2.putExtra("albumid", this.service.getAlbumId());
            localIntent2.putExtra("artistid", this.service.getArtistId());
            localIntent2.putExtra("filepath", this.service.getPath());
            localIntent2.putExtra("preferid3", this.service.settings.isPreferEmbedded());
            localIntent2.putExtra("queuepos", this.service.getQueuePosition());
            localIntent2.putExtra("queuelength", this.service.getQueueSize());
            this.service.sendBroadcast(localIntent2);
        } else if ("appwidgetsmallupdate".equals(stringExtra2))
            MediaAppWidgetProviderSmall.performUpdate(this.service,
                    paramIntent.getIntArrayExtra("appWidgetIds"));
        else if ("widgetpackupdatesmall".equals(stringExtra2)) {
            Intent localIntent1 = new Intent(
                    "com.lorvirel.playerprolegacy.widgetpack.updatesmall");
            localIntent1.putExtra("artist", this.service.getArtistName());
            localIntent1.putExtra("track", this.service.getTrackName());
            localIntent1.putExtra("playing", MediaPlaybackService.isPlaying());
            localIntent1.putExtra("albumid", this.service.getAlbumId());
            localIntent1.putExtra("artistid", this.service.getArtistId());
            localIntent1.putExtra("filepath", this.service.getPath());
            localIntent1.putExtra("preferid3", this.service.settings.isPreferEmbedded());
            this.service.sendBroadcast(localIntent1);
        } else if ("appwidgetmediumupdate".equals(stringExtra2))
            MediaAppWidgetProviderMedium.updateWidgets(this.service,
                    paramIntent.getIntArrayExtra("appWidgetIds"));
        else if ("widgetpackupdatemedium".equals(stringExtra2)) {
            Intent localIntent3 = new Intent(
                    "com.lorvirel.playerprolegacy.widgetpack.updatemedium");
            localIntent3.putExtra("artist", this.service.getArtistName());
            localIntent3.putExtra("track", this.service.getTrackName());
            localIntent3.putExtra("playing", MediaPlaybackService.isPlaying());
            localIntent3.putExtra("albumid", this.service.getAlbumId());
            localIntent3.putExtra("artistid", this.service.getArtistId());
            localIntent3.putExtra("filepath", this.service.getPath());
            localIntent3.putExtra("preferid3", this.service.settings.isPreferEmbedded());
            localIntent3.putExtra("repeatmode", this.service.getRepeatMode());
            localIntent3.putExtra("shufflemode", this.service.getShuffleMode());
            this.service.sendBroadcast(localIntent3);
        } else if ("appwidgetlargeupdate".equals(stringExtra2))
            MediaAppWidgetProviderLarge.updateWidgets(this.service,
                    paramIntent.getIntArrayExtra("appWidgetIds"));
        else if ("widgetpackupdatelarge".equals(stringExtra2)) {
            Intent localIntent = new Intent(
                    "com.lorvirel.playerprolegacy.widgetpack.updatelarge");
            // The names and path are read once into locals so the rating lookup uses the same
            // values that are sent in the extras.
            String str2 = this.service.getArtistName();
            String str3 = this.service.getAlbumName();
            String str1 = this.service.getTrackName();
            String str4 = this.service.getPath();
            localIntent.putExtra("artist", str2);
            localIntent.putExtra("album", str3);
            localIntent.putExtra("track", str1);
            localIntent.putExtra("playing", MediaPlaybackService.isPlaying());
            localIntent.putExtra("albumid", this.service.getAlbumId());
            localIntent.putExtra("artistid", this.service.getArtistId());
            localIntent.putExtra("filepath", str4);
            localIntent.putExtra("preferid3", this.service.settings.isPreferEmbedded());
            localIntent.putExtra("repeatmode", this.service.getRepeatMode());
            localIntent.putExtra("shufflemode", this.service.getShuffleMode());
            localIntent.putExtra(
                    "rating",
                    MediaPlaybackService.getRating(this.service, str1, str2,
                            str3, str4));
            this.service.sendBroadcast(localIntent);
        } else if ("appwidgetplusupdate".equals(stringExtra2))
            MediaAppWidgetProviderPlus.updateWidgets(this.service,
                    paramIntent.getIntArrayExtra("appWidgetIds"));
        else if ("widgetpackupdateplus".equals(stringExtra2))
            MediaPlaybackService.broadcastWidgetPackUpdate(this.service,
                    new String[] { "com.lorvirel.playerprolegacy.widgetpack.updateplus" });
    }
}
