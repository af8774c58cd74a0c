/*
 * Builds the dialog shown when no lyrics were found, asking whether to search online. It inflates
 * a layout that holds a "search always" checkbox. The Yes and No buttons get listeners that share
 * that checkbox and one settings instance, so each button can store the choice when it is pressed.
 * The host activity must implement LyricsDialogHost, because the Yes listener calls it to start
 * the search.
 */
package com.lorvirel.playerprolegacy.track;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

public final class LyricsNotFoundDialogFragment extends DialogFragment {

    public static LyricsNotFoundDialogFragment newInstance() {
        return new LyricsNotFoundDialogFragment();
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // The cast throws ClassCastException if the hosting activity does not implement
        // LyricsDialogHost.
        final LyricsDialogHost callback = (LyricsDialogHost) activity;
        Resources r = activity.getResources();

        LayoutInflater factory = activity.getLayoutInflater();
        final View textEntryView = factory.inflate(R.layout.lyrics_get_dialog, null);

        // Both button listeners get this same settings object, so a ticked checkbox is written
        // through one instance.
        final PlayerProSettings settings = PlayerProSettings.createImmediate(activity);
        String source = settings.getLyricsSource(false);

        // Calling equals on the literal means a null source also hides the powered-by view. The
        // view stays visible only for "musixmatch".
        if (!"musixmatch".equals(source)) {
            View poweredBy = textEntryView.findViewById(R.id.poweredby);
            poweredBy.setVisibility(View.GONE);
        }

        final CheckBox checkBox = (CheckBox) textEntryView.findViewById(R.id.lyrics_search_always);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(r.getString(R.string.lyrics_not_found_title))
            .setCancelable(false)
            .setPositiveButton(r.getString(R.string.lyrics_yes), new PositiveDialogClickListener(this, checkBox, settings, callback))
            .setNegativeButton(r.getString(R.string.lyrics_no), new NegativeDialogClickListener(this, checkBox, settings));
        builder.setView(textEntryView);
        return builder.create();
    }
}
