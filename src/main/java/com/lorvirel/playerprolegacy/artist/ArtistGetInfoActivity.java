/*
 * Shows information about one artist: an image and a styled description built from the ArtworkSet
 * that ArtistInfoTask reports through ArtistInfoCallback into showInfo. Results live in an
 * ArtistInfoHolder, which onRetainNonConfigurationInstance hands to the next instance. After a
 * rotation the new instance either reattaches to the running lookup or restores the bitmaps and
 * text without fetching again. A null set shows the technical error dialog and the DEFAULT set the
 * not-found dialog. When the set has a large image URL the art is downloaded through
 * AlbumArtDownloadTask; otherwise it is loaded locally by artist id and name.
 */
package com.lorvirel.playerprolegacy.artist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.artwork.AlbumArtDownloadTask;
import com.lorvirel.playerprolegacy.artwork.ArtistInfoTask;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImage;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkLink;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkProvider;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkSet;
import com.lorvirel.playerprolegacy.artwork.model.ImageSize;

import java.util.List;

public class ArtistGetInfoActivity extends Activity {

    private static final String TAG = "ArtistGetInfoActivity";
    private int smallTextSize;
    private int mediumTextSize;
    private int largeTextSize;
    private ColorStateList primaryColor;
    private ColorStateList secondaryColor;
    private String artist;
    private long artistId;
    private TextView description;
    ScrollView infoScroll;
    ImageView artImage;
    ImageView altArtImage;
    ArtistInfoHolder holder;
    private ProgressDialog progressDialog;
    /**
     * Kept through the saved bundle so a recreated activity stays fullscreen.
     */
    private boolean fullscreen;
    /**
     * Main image size in pixels from a dimension resource, used for both width and height.
     */
    int mainImageSize;
    int altImageSize;

    @Override
    public void onCreate(Bundle icicle) {
        // A saved bundle takes precedence over the launch intent; the intent path defaults the id
        // to -1 and fullscreen to false.
        if (icicle != null) {
            artist = icicle.getString("artist");
            artistId = icicle.getLong("artistid");
            fullscreen = icicle.getBoolean("fullscreen", false);
        } else {
            artist = getIntent().getStringExtra("artist");
            artistId = getIntent().getLongExtra("artistid", -1);
            fullscreen = getIntent().getBooleanExtra("fullscreen", false);
        }
        
        super.onCreate(icicle);
        // The media store's unknown-artist placeholder is replaced by null, so the title and the
        // lookup get null instead of that placeholder text.
        if (MediaStore.UNKNOWN_STRING.equals(artist)) {
            artist = null;
        }
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
            
        setContentView(R.layout.get_info);
        infoScroll = (ScrollView)findViewById(R.id.info);
        artImage = (ImageView)findViewById(R.id.art);
        altArtImage = (ImageView)findViewById(R.id.altart);
        description = (TextView)findViewById(R.id.description);
        View info = findViewById(R.id.poweredby);
        info.setOnClickListener(new PoweredByListener(this));
        Resources res = getResources();
        smallTextSize = res.getDimensionPixelSize(R.dimen.get_info_description_small);
        mediumTextSize = res.getDimensionPixelSize(R.dimen.get_info_description_medium);
        largeTextSize = res.getDimensionPixelSize(R.dimen.get_info_description_large);
        int color = res.getColor(R.color.get_info_text_primary_color);
        primaryColor = ColorStateList.valueOf(color);
        color = res.getColor(R.color.get_info_text_secondary_color);
        secondaryColor = ColorStateList.valueOf(color);
        mainImageSize = res.getDimensionPixelSize(R.dimen.get_info_image_main);
        altImageSize = res.getDimensionPixelSize(R.dimen.get_info_image_alt);
        
        setTitle(artist);

        // Continue from the retained instance if there is one, otherwise begin with clean state
        holder = (ArtistInfoHolder) getLastNonConfigurationInstance();
        if (holder != null) {
            if (holder.callback != null) {
                // Restart progress dialog and rebind the callback if there was a callback when we
                // were destroyed
                infoScroll.setVisibility(View.INVISIBLE);
                progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_downloading),
                        true);
                // The callback was detached in onDestroy; pointing it here lets the pending result
                // reach this instance.
                holder.callback.setActivity(this);
            } else {
                // Restore the metadata
                artImage.setImageBitmap(holder.artBitmap);
                altArtImage.setImageBitmap(holder.altBitmap);
                description.setText(holder.descriptionText);
                // Needed again on the new view so links inside the restored description respond to
                // taps.
                description.setMovementMethod(LinkMovementMethod.getInstance());
                infoScroll.post(new InfoScrollRunnable(this));
            }
        } else {
            infoScroll.setVisibility(View.INVISIBLE);
            progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_downloading),
                    true);
            // Created before the task starts, because showInfo writes the bitmap and description
            // into it.
            holder = new ArtistInfoHolder();
            // Start the lookup task
            holder.callback = new ArtistInfoCallback(this);
            new ArtistInfoTask(artist, holder.callback).execute();
        }
    }

    /**
     * Loads the artist image at LARGE size, scaled to the given bounds; any exception is logged
     * and gives null, which setImageBitmap shows as no image.
     */
    final Bitmap loadAlbumArt(int width, int height) {
        Bitmap bm = null;
        try {
            bm = ArtworkHelper.getArtistBitmap(artistId, artist, ImageSize.LARGE, width, height);
        } catch (Exception e) {
            Log.e(TAG, "Failed to retrieve album art: ", e);
        }
        
        return bm;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Resources res = getResources();

        AlertDialog.Builder builder;
        AlertDialog alertDialog;        

        switch (id) {
            case 0:
                builder = new AlertDialog.Builder(this);
                builder.setMessage(res.getString(R.string.technical_error))
                    .setTitle(res.getString(R.string.technical_error_title))
                    .setCancelable(false)
                    .setPositiveButton(res.getString(R.string.technical_error_ack),
                        new InfoErrorListener(this));
                alertDialog = builder.create();
                return alertDialog;
            case 1: 
                builder = new AlertDialog.Builder(this);
                builder.setMessage(res.getString(R.string.artist_info_not_found))
                    .setTitle(res.getString(R.string.artist_info_not_found_title))
                    .setCancelable(false)
                    .setPositiveButton(res.getString(R.string.artist_info_ack),
                        new InfoNotFoundListener(this));
                alertDialog = builder.create();
                return alertDialog;
            default:
                break;
        }
        return null;
    }

    /**
     * Nulling the field makes repeated calls harmless; showInfo, its error paths and onDestroy may
     * all call it.
     */
    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    final void showArtBackground() {
        // Prefers the main bitmap and falls back to the alternate one; both may be null.
        Bitmap bg = holder.artBitmap != null ? holder.artBitmap : holder.altBitmap;
        MusicUtils.setBackgroundArt(infoScroll, bg);
    }

    /**
     * A fresh span per use, since one span object can cover only a single range of the text.
     */
    private Object createSectionSpan() {
        return new TextAppearanceSpan("normal", Typeface.NORMAL, smallTextSize, secondaryColor,
                null);
    }
    
    public final void showInfo(ArtworkSet set) {
        // null means the lookup failed and shows dialog 0; ArtworkSet.DEFAULT, compared by
        // identity, means no information was found and shows dialog 1.
        if (set == null) {
            dismissProgress();
            showDialog(0);
        } else if (set == ArtworkSet.DEFAULT) {
            dismissProgress();
            showDialog(1);
        } else {
            Resources res = getResources();

            boolean downloadingArt = false;
            ArtworkImage image = set.getImage(ImageSize.LARGE);
            // Only a non-empty URL starts a download; the progress dialog then stays up and the
            // scroll view hidden, since this method does not dismiss them on that path.
            if (image != null && image.getUrl() != null && image.getUrl().length() > 0) {
                AlbumArtCallback callback = new AlbumArtCallback(this);
                new AlbumArtDownloadTask(image.getUrl(), image.getWidth(), image.getHeight(),
                        mainImageSize, mainImageSize, false, callback).execute();
                downloadingArt = true;
            } else {
                // Without a URL the art is loaded locally and stored in the holder so a rotation
                // can restore it.
                Bitmap bm = loadAlbumArt(mainImageSize, mainImageSize);
                holder.artBitmap = bm;
                artImage.setImageBitmap(bm);
                showArtBackground();
            }
            
            SpannableStringBuilder builder = new SpannableStringBuilder();
            
            // The text is a blank line, the set's URL in the large primary style, each link entry
            // in the small secondary style, then a heading and one line per attribution. Spans use
            // SPAN_EXCLUSIVE_EXCLUSIVE and are set right after their text, so later appends do not
            // take on the style.
            builder.append("\n");
            int realStart = builder.length();
            builder.append(set.getUrl());
            builder.setSpan(new TextAppearanceSpan("normal", Typeface.NORMAL, largeTextSize,
                    primaryColor, null), realStart, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("\n");
            
            List<ArtworkLink> urls = set.getLinks();
            if (urls != null && urls.size() > 0) {
                for (int i = 0; i < urls.size(); i++) {
                    ArtworkLink param = urls.get(i);
                    realStart = builder.length();
                    String trc = param.getUrl();

                    // An empty or missing entry shows the not-available string; otherwise raw
                    // newlines become <br> because HTML parsing would collapse them.
                    if (trc == null || trc.length() == 0) {
                        builder.append(res.getString(R.string.artist_info_na));
                    } else {
                        builder.append(Html.fromHtml(trc.replaceAll("\n", "<br>")));
                    }
                    builder.setSpan(createSectionSpan(), realStart, builder.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Link entries are appended back to back; only this pair of newlines separates the
                // block from the attributions.
                builder.append("\n\n");
            }
            
            List<ArtworkProvider> providers = set.getAttributions();
            if (providers != null && providers.size() > 0) {
                realStart = builder.length();
                // The heading text comes from the album_info_genres string resource.
                builder.append(res.getString(R.string.album_info_genres));
                builder.setSpan(new TextAppearanceSpan("normal", Typeface.NORMAL, mediumTextSize,
                        primaryColor, null), realStart, builder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append("\n\n");
                
                // One span covers all attribution lines at once, from here to the last newline.
                realStart = builder.length();
                for (int i = 0; i < providers.size(); i++) {
                    ArtworkProvider provider = providers.get(i);
                    builder.append("- ");
                    
                    String url = provider.getLicense();
                    String name = provider.getProvider();

                    // A provider with a license URL becomes an anchor, which LinkMovementMethod
                    // makes tappable; otherwise the plain name is used.
                    if (url == null || url.length() == 0) {
                        builder.append(new SpannableString(name));
                    } else {
                        String holder = "<a href=\"" + url + "\">" + name + "</a>";
                        builder.append(Html.fromHtml(holder));
                    }
                    
                    builder.append("\n");
                }
                builder.setSpan(createSectionSpan(), realStart, builder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append("\n\n");
            }

            description.setText(builder);
            description.setMovementMethod(LinkMovementMethod.getInstance());
            // Saved so a recreated instance can restore the text without a new lookup.
            holder.descriptionText = builder;

            // With no download pending, the text and local art are complete, so the content is
            // shown now.
            if (!downloadingArt) {
                dismissProgress();
                infoScroll.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    public void onDestroy() {
        dismissProgress();
        // Detaches the callback from this destroyed instance; the next instance reattaches it in
        // onCreate.
        if (holder != null && holder.callback != null) {
            holder.callback.setActivity(null);
        }
        super.onDestroy();
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the holder, with its callback, bitmaps and text, to the instance created after a
        // configuration change.
        return holder;
    }

    @Override
    public void onSaveInstanceState(Bundle outcicle) {
        // Same keys that onCreate reads back from the bundle.
        outcicle.putString("artist", artist);
        outcicle.putLong("artistid", artistId);
        outcicle.putBoolean("fullscreen", fullscreen);
        super.onSaveInstanceState(outcicle);
    }
}
