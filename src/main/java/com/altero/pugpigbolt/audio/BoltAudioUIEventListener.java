/*
 * Styles the audio player's screens with the app theme and localised strings as the audio UI
 * library creates them, and answers the library's requests for app-specific behaviour. Each
 * on...Created callback reads the current BoltTheme from App and pushes colours, typefaces, sizes,
 * icons and accessibility descriptions into the views that the fragment, popup or view holder
 * exposes. The pushing is done through chains of private themeX overloads, where richer overloads
 * set one or two extra properties and delegate the rest to a simpler one. The remaining methods
 * return fallback images, dialog and header text, intents that open AudioPlayerActivity, bitmaps
 * loaded from the active bundle, and deep-link handling. The class keeps no fields, so every call
 * reads the theme and strings afresh.
 */
package com.altero.pugpigbolt.audio;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Size;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.google.android.material.button.MaterialButton;
import com.altero.pugpigaudio.ui.UIEventListener;
import com.altero.pugpigaudio.ui.actions.AudioActions;
import com.altero.pugpigaudio.ui.actions.AudioActionsBottomSheet;
import com.altero.pugpigaudio.ui.actions.AudioActionsPopupWindow;
import com.altero.pugpigaudio.ui.adapter.AudioItemAdapter;
import com.altero.pugpigaudio.ui.adapter.AudioViewHolder;
import com.altero.pugpigaudio.ui.adapter.HistoryHeaderViewHolder;
import com.altero.pugpigaudio.ui.adapter.QueueHeaderViewHolder;
import com.altero.pugpigaudio.ui.fragment.AudioPlayerFragment;
import com.altero.pugpigaudio.ui.fragment.MiniAudioPlayerFragment;
import com.altero.pugpigaudio.util.RunnableWith;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.AudioPlayerActivity;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.util.MarkdownLinkParser;
import com.altero.pugpigbolt.util.StringUtils;

/**
 * UIEventListener implementation that the audio library calls back into; it has no fields, so one
 * instance can serve any number of fragments and rows.
 */
public class BoltAudioUIEventListener implements UIEventListener {

    @Override
    public void onAudioPlayerCreated(AudioPlayerFragment fragment) {

        // The theme is read once per callback and its values are copied into the views now, so the
        // views keep these colours and sizes until they are styled again.
        BoltTheme theme = App.getTheme();

        fragment.getAudioPlayerContainer().setBackgroundColor(theme.getAudioplayer_backgroundcolor());
        fragment.getTopHeaderSeparator().setBackgroundColor(theme.getAudioplayer_headerview_separatortop_backgroundcolor());
        fragment.getBottomHeaderSeparator().setBackgroundColor(theme.getAudioplayer_headerview_separatorbottom_backgroundcolor());

        // The heading gets a fixed base size of 12 plus the theme's font style; the font-style
        // overload sets text, colour and typeface first, then hands the same 12 to FontStyle.apply
        // so the style works from that base size.
        themeTextView(fragment.getNowPlayingHeading(),StringUtils.getNamedLocalisableString("audioplayer_now_playing_title"),
                theme.getAudioplayer_headerview_nowplaying_title_textcolor(),
                theme.getAudioplayer_headerview_nowplaying_title_font(),
                theme.getAudioplayer_headerview_nowplaying_title_fontstyle(),
                12);

        // No text is passed, so the title keeps whatever text it already has; the four-argument
        // overload only copies that text into the content description if none is set.
        themeTextView(fragment.getNowPlayingTitle(),
                theme.getAudioplayer_headerview_nowplaying_track_title_textcolor(),
                theme.getAudioplayer_headerview_nowplaying_track_title_font(),
                theme.getAudioplayer_headerview_nowplaying_track_title_fontsize());

        themeTextView(fragment.getNowPlayingSubtitle(),
                theme.getAudioplayer_headerview_nowplaying_track_subtitle_textcolor(),
                theme.getAudioplayer_headerview_nowplaying_track_subtitle_font(),
                theme.getAudioplayer_headerview_nowplaying_track_subtitle_fontsize());

        // The empty-state message reuses the track title colour, font and size, so it matches the
        // title it stands in for.
        themeTextView(fragment.getNowPlayingEmptyMessage(),
                StringUtils.getNamedLocalisableString("audioplayer_now_playing_nothing"),
                theme.getAudioplayer_headerview_nowplaying_track_title_textcolor(),
                theme.getAudioplayer_headerview_nowplaying_track_title_font(),
                theme.getAudioplayer_headerview_nowplaying_track_title_fontsize());

        // This overload also sizes the button's icon from the font size and tints it with the text
        // colour, so the icon follows the label.
        themeMaterialButton(fragment.getNowPlayingUserUrl(),
                StringUtils.getNamedLocalisableString("audioplayer_now_playing_track_url_button"),
                theme.getAudioplayer_headerview_nowplaying_track_url_textcolor(),
                theme.getAudioplayer_headerview_nowplaying_track_url_font(),
                theme.getAudioplayer_headerview_nowplaying_track_url_fontsize());

        // Only the content description is set here; the image itself comes from the track or from
        // getFallbackNowPlayingImage.
        themeImageView(fragment.getNowPlayingImage(), StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_now_playing_image"));

        fragment.getAudioItemList().setBackgroundColor(theme.getAudioplayer_tracklist_backgroundcolor());
        fragment.getControlsContainer().setBackgroundColor(theme.getAudioplayer_control_backgroundcolor());

        SeekBar seekBar = fragment.getSeekBar();
        seekBar.setContentDescription(StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_control_slider"));
        // Progress and the unplayed track behind it get the same tint colour, so the two parts
        // share one colour.
        seekBar.setProgressTintList(ColorStateList.valueOf(theme.getAudioplayer_control_slider_tintcolor()));
        seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(theme.getAudioplayer_control_slider_tintcolor()));
        // SRC_ATOP paints the tint only where the thumb drawable already has pixels, so its shape
        // and transparency stay while its colour changes.
        seekBar.getThumb().setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(theme.getAudioplayer_control_slider_thumbtintcolor(),
                BlendModeCompat.SRC_ATOP));

        // The localised string is passed as the view's text, not only as a description, so it is
        // shown until playback code replaces the text; it also becomes the content description if
        // none was set.
        themeTextView(fragment.getTimeElapsed(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_time_elapsed"),
                theme.getAudioplayer_control_timeelapsed_textcolor(),
                theme.getAudioplayer_control_timeelapsed_font(),
                theme.getAudioplayer_control_timeelapsed_fontsize());

        themeTextView(fragment.getTrackLength(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_time_elapsed"),
                theme.getAudioplayer_control_tracklength_textcolor(),
                theme.getAudioplayer_control_tracklength_font(),
                theme.getAudioplayer_control_tracklength_fontsize());

        // This overload leaves the text alone and sets the outline stroke colour instead; the rate
        // label itself is refreshed elsewhere, and onPlaybackRateUpdated gives it a description.
        themeMaterialButton(fragment.getPlaybackRateButton(),
                theme.getAudioplayer_control_playbackrate_textcolor(),
                theme.getAudioplayer_control_playbackrate_font(),
                theme.getAudioplayer_control_playbackrate_fontsize(),
                ColorStateList.valueOf(theme.getAudioplayer_control_playbackrate_outlinecolor()));

        themeImageButton(fragment.getDownloadButton(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_control_download"),
                theme.getAudioplayer_control_downloadbutton_image(), theme.getAudioplayer_control_downloadbutton_tintcolor());

        // Null description and drawable: the indicator keeps its layout image, its content
        // description is set to null, and only the download tint is applied.
        themeImageView(fragment.getDownloadingIndicator(), null, null, theme.getAudioplayer_control_downloadbutton_tintcolor());

        themeImageView(fragment.getDownloadedIndicator(), null, theme.getAudioplayer_control_check_image(),
                theme.getAudioplayer_control_check_tintcolor());

        themeImageButton(fragment.getPreviousTrackButton(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_control_previous"),
                theme.getAudioplayer_control_previoustrack_image(), theme.getAudioplayer_control_previoustrack_tintcolor());

        themeImageButton(fragment.getSkipBehindButton(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_control_skip_behind"),
                theme.getAudioplayer_control_skipbehindbutton_image(), theme.getAudioplayer_control_skipbehindbutton_tintcolor());

        // Play and pause have their own image and tint, so the two buttons that swap places can
        // look different.
        themeImageButton(fragment.getPlayButton(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_control_play"),
                theme.getAudioplayer_control_playbutton_image(), theme.getAudioplayer_control_playbutton_tintcolor());

        themeImageButton(fragment.getPauseButton(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_control_pause"),
                theme.getAudioplayer_control_pausebutton_image(), theme.getAudioplayer_control_pausebutton_tintcolor());

        themeImageButton(fragment.getSkipAheadButton(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_control_skip_ahead"),
                theme.getAudioplayer_control_skipaheadbutton_image(), theme.getAudioplayer_control_skipaheadbutton_tintcolor());

        themeImageButton(fragment.getNextTrackButton(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_control_next"),
                theme.getAudioplayer_control_nexttrackbutton_image(), theme.getAudioplayer_control_nexttrackbutton_tintcolor());

        themeImageButton(fragment.getShareButton(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_control_share"),
                theme.getAudioplayer_control_sharebutton_image(), theme.getAudioplayer_control_sharebutton_tintcolor());
        
        // The spinner shares the play button's tint, since it is shown in the play control's place
        // while buffering.
        ProgressBar bufferingSpinner = fragment.getBufferingSpinner();
        bufferingSpinner.setContentDescription(StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_control_loading_spinner"));
        // SRC_IN replaces the colour of every drawn pixel of the indeterminate drawable with the
        // tint while keeping its alpha.
        bufferingSpinner.getIndeterminateDrawable()
                .setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        theme.getAudioplayer_control_playbutton_tintcolor(), BlendModeCompat.SRC_IN));
    }


    /**
     * Read from the theme on every call, so the library always receives the current theme's
     * default image.
     */
    @Override
    public Drawable getFallbackNowPlayingImage() {
        return App.getTheme().getAudioplayer_headerview_nowplaying_default_image();
    }

    @Override
    public void onMiniAudioPlayerCreated(final MiniAudioPlayerFragment miniAudioPlayerFragment) {
        // The mini player is styled once when its fragment is created, with the same per-call
        // theme read as the full player.
        BoltTheme theme = App.getTheme();

        View root = miniAudioPlayerFragment.getRootView();
        root.setBackgroundColor(theme.getMiniplayer_backgroundColor());

        ProgressBar progressBar = miniAudioPlayerFragment.getProgressBar();
        // The progress fill is tinted, while the view's own background supplies the colour of the
        // unfilled track.
        progressBar.setProgressTintList(ColorStateList.valueOf(theme.getMiniplayer_progress_indicator_color()));
        progressBar.setBackgroundColor(theme.getMiniplayer_progress_indicator_backgroundcolor());

        // The title uses a fixed size of 16 rather than a theme font size.
        themeTextView(miniAudioPlayerFragment.getTitle(), theme.getMiniplayer_track_title_textColor(),
                theme.getMiniplayer_track_title_font(), 16);

        // One icon colour is shared by all three buttons; passing null descriptions clears any
        // description the layout set on them.
        int iconColor = theme.getMiniplayer_iconColor();
        themeImageButton(miniAudioPlayerFragment.getPlayButton(), null, theme.getMiniplayer_play_icon(), iconColor);
        themeImageButton(miniAudioPlayerFragment.getPauseButton(), null, theme.getMiniplayer_pause_icon(), iconColor);
        themeImageButton(miniAudioPlayerFragment.getSkipBehindButton(), null, theme.getMiniplayer_skipbehind_icon(), iconColor);

    }

    @Override
    public Drawable getFallbackNowPlayingMiniImage() {
        return App.getTheme().getMiniplayer_default_image();
    }

    @Override
    public void onHistoryAudioCreated(AudioViewHolder row) {
        // History rows get only the shared row styling and their own description; they have no
        // download or drag icons.
        themeAudioViewHolder(row);

        row.itemView.setContentDescription(StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_tracklist_cell_history"));
    }

    @Override
    public void onQueuedAudioCreated(AudioViewHolder row) {
        // The shared row styling runs first, then queue-only parts are added on top.
        themeAudioViewHolder(row);

        BoltTheme theme = App.getTheme();

        row.itemView.setContentDescription(StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_tracklist_cell_up_next"));

        // The download icon takes both image and tint from the theme, while the downloading icon
        // below keeps its layout image and takes only the tint.
        themeImageView(row.getDownload(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_tracklist_cell_download_icon"),
                theme.getAudioplayer_tracklist_cell_downloadbutton_image(),
                theme.getAudioplayer_tracklist_cell_downloadbutton_tintcolor());

        themeImageView(row.getDownloading(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_tracklist_cell_downloading_icon"),
                null,
                theme.getAudioplayer_tracklist_cell_downloadbutton_tintcolor());

        // The handle's existing content description is passed back in, so restyling its image and
        // tint keeps the description unchanged.
        themeImageView(row.getHandle(), row.getHandle().getContentDescription(),
                theme.getAudioplayer_tracklist_cell_dragbutton_image(),
                theme.getAudioplayer_tracklist_cell_dragbutton_tintcolor());
    }

    /**
     * Shared by history and queued rows: background, title, subtitle, separator, duration and
     * image description, all from the tracklist cell theme.
     */
    private void themeAudioViewHolder(final AudioViewHolder row) {
        BoltTheme theme = App.getTheme();

        row.getContainer().setBackgroundColor(theme.getAudioplayer_tracklist_cell_backgroundcolor());

        themeTextView(row.getTitle(),
                theme.getAudioplayer_tracklist_cell_title_textcolor(),
                theme.getAudioplayer_tracklist_cell_title_font(),
                theme.getAudioplayer_tracklist_cell_title_fontsize());

        themeTextView(row.getSubtitle(),
                theme.getAudioplayer_tracklist_cell_subtitle_textcolor(),
                theme.getAudioplayer_tracklist_cell_subtitle_font(),
                theme.getAudioplayer_tracklist_cell_subtitle_fontsize());

        // The separator is a text view, so its colour is set as text colour rather than
        // background.
        row.getSeparator().setTextColor(theme.getAudioplayer_tracklist_cell_separatorcolor());

        // Duration is styled with the subtitle colour, font and size so it reads as part of the
        // subtitle line.
        themeTextView(row.getDuration(),
                theme.getAudioplayer_tracklist_cell_subtitle_textcolor(),
                theme.getAudioplayer_tracklist_cell_subtitle_font(),
                theme.getAudioplayer_tracklist_cell_subtitle_fontsize());

        themeImageView(row.getImage(), StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_tracklist_cell_image"));
    }

    @Override
    public void onQueueHeaderCreated(QueueHeaderViewHolder viewHolder) {
        BoltTheme theme = App.getTheme();

        viewHolder.itemView.setContentDescription(StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_tracklist_header_up_next"));

        // The header root takes the tracklist header colour, and the separator below takes the
        // header view separator colour.
        viewHolder.getRoot().setBackgroundColor(theme.getAudioplayer_tracklist_header_backgroundcolor());

        viewHolder.getSeparator().setBackgroundColor(theme.getAudioplayer_headerview_separatorcolor());

        themeTextView(viewHolder.getTitle(),
                StringUtils.getNamedLocalisableString("audioplayer_header_title_up_next"),
                theme.getAudioplayer_tracklist_header_title_textcolor(),
                theme.getAudioplayer_tracklist_header_title_font(),
                theme.getAudioplayer_tracklist_header_title_fontstyle(),
                12);

        themeTextView(viewHolder.getSubtitle(),
                theme.getAudioplayer_tracklist_header_subtitle_textcolor(),
                theme.getAudioplayer_tracklist_header_subtitle_font(),
                theme.getAudioplayer_tracklist_header_subtitle_fontsize());

        // A plain Button: its label and description are separate localised strings, and its size
        // is set explicitly in sp.
        themeButton(viewHolder.getClearButton(),
                StringUtils.getNamedLocalisableString("audioplayer_clear_all_label"),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_clear_all_button"),
                theme.getAudioplayer_headerview_controls_clearallbutton_textcolor(),
                theme.getAudioplayer_headerview_controls_clearallbutton_font(),
                theme.getAudioplayer_headerview_controls_clearallbutton_fontsize());

        // Both icons get a null description, clearing any set in the layout; which of them is
        // visible is decided elsewhere.
        themeImageView(viewHolder.getDownloadIcon(), null,
                theme.getAudioplayer_tracklist_header_downloadbutton_image(),
                theme.getAudioplayer_tracklist_header_downloadbutton_tintcolor());

        themeImageView(viewHolder.getCheckIcon(),null,
                theme.getAudioplayer_tracklist_header_downloadbutton_onimage(),
                theme.getAudioplayer_tracklist_header_downloadbutton_ontintcolor());
    }

    @Override
    public void onHistoryHeaderCreated(HistoryHeaderViewHolder viewHolder) {
        BoltTheme theme = App.getTheme();

        // The history header has only a title; unlike the queue header it gets no subtitle, clear
        // button or icons.
        viewHolder.itemView.setContentDescription(StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_tracklist_header_history"));

        viewHolder.getContainer().setBackgroundColor(theme.getAudioplayer_tracklist_header_backgroundcolor());

        viewHolder.getSeparator().setBackgroundColor(theme.getAudioplayer_headerview_separatorcolor());

        themeTextView(viewHolder.getTitle(),
                StringUtils.getNamedLocalisableString("audioplayer_header_title_history"),
                theme.getAudioplayer_tracklist_header_title_textcolor(),
                theme.getAudioplayer_tracklist_header_title_font(),
                theme.getAudioplayer_tracklist_header_title_fontstyle(),
                12);
    }

    @Override
    public Drawable getFallbackAudioViewHolderImage() {
        return App.getTheme().getAudioplayer_tracklist_cell_default_image();
    }

    @Override
    public String getQueuedHeaderSubtitle(int numTracks, String totalDuration) {
        // Zero or negative counts return an empty string before any lookup, so an empty queue
        // shows no subtitle.
        if (numTracks < 1) {
            return "";
        }

        // The plural form for numTracks from the plural_rule resource is spliced into the key
        // name, so each plural form picks its own named string; that string is then formatted with
        // the count. For example, if the rule gives "few" for 3, the key is
        // audioplayer_number_of_tracks_few and the count 3 is filled into it.
        String trackInfo = String.format(StringUtils.getNamedLocalisableString(
                String.format("audioplayer_number_of_tracks_%s",
                        StringUtils.getLocalisableQuantityString(R.plurals.plural_rule, numTracks)
                )),
                numTracks
        );

        // The track phrase and totalDuration are filled into the up-next template in that order,
        // so the template's format slots must match.
        return String.format(StringUtils.getNamedLocalisableString("audioplayer_header_subtitle_up_next"),
                trackInfo,
                totalDuration
        );
    }

    @Override
    public void onEmptyQueueCreated(AudioItemAdapter.EmptyQueueHolder viewHolder) {
        BoltTheme theme = App.getTheme();

        // The message is markdown with links turned into spans; the movement method passed in is
        // what lets those spans receive taps.
        themeTextView(viewHolder.getMessage(),
                MarkdownLinkParser.spannedStringFromMarkdownString(
                        StringUtils.getNamedLocalisableString("audioplayer_no_tracks_up_next_title"),
                        url -> {
                            // The context is taken from the row at tap time, and the URL goes
                            // through handleUrl like every other link.
                            handleUrl(viewHolder.itemView.getContext(), url);
                        }
                ), LinkMovementMethod.getInstance(),
                theme.getAudioplayer_tracklist_notracks_title_textcolor(),
                theme.getAudioplayer_tracklist_notracks_title_font(),
                theme.getAudioplayer_tracklist_notracks_title_fontsize()
        );
    }

    @Override
    public void onPlaybackRateUpdated(MaterialButton button, float rate) {
        // Called each time the rate changes, so the spoken description always matches the current
        // rate; the float is formatted into the resource string.
        button.setContentDescription(StringUtils.getLocalisableString(R.string.pugpig_audioplayer_description_control_playback_rate, rate));
    }

    @Override
    public void onActionsPopupCreated(final AudioActionsPopupWindow audioActionsPopupWindow) {
        onPopupActionCreated(audioActionsPopupWindow);
    }

    @Override
    public void onActionsBottomSheetCreated(final AudioActionsBottomSheet audioActionsBottomSheet) {
        // Shared buttons and background are styled first; the sheet then adds its header and the
        // two buttons only it has.
        onPopupActionCreated(audioActionsBottomSheet);

        BoltTheme theme = App.getTheme();

        int backgroundColor = theme.getAudioplayer_actions_button_backgroundcolor();
        int textColor = theme.getAudioplayer_actions_button_textcolor();
        Typeface typeface = theme.getAudioplayer_actions_button_font();

        themeTextView(audioActionsBottomSheet.getHeaderTitle(),
                theme.getAudioplayer_actions_header_title_textcolor(),
                theme.getAudioplayer_actions_header_title_font(),
                theme.getAudioplayer_actions_header_title_fontsize());

        themeTextView(audioActionsBottomSheet.getHeaderSubtitle(),
                theme.getAudioplayer_actions_header_subtitle_textcolor(),
                theme.getAudioplayer_actions_header_subtitle_font(),
                theme.getAudioplayer_actions_header_subtitle_fontsize());

        themeTextView(audioActionsBottomSheet.getHeaderDuration(),
                theme.getAudioplayer_actions_header_duration_textcolor(),
                theme.getAudioplayer_actions_header_duration_font(),
                theme.getAudioplayer_actions_header_duration_fontsize());

        Drawable headerIcon = theme.getAudioplayer_actions_header_icon();
        // A null theme icon leaves the header icon from the layout in place.
        if (headerIcon != null) {
            audioActionsBottomSheet.getHeaderIcon().setImageDrawable(headerIcon);
        }

        // This overload sets label, icon, colours and typeface but no size, so the buttons keep
        // their layout text size.
        themeMaterialButton(audioActionsBottomSheet.getShareButton(),
                StringUtils.getNamedLocalisableString("audioplayer_share_url"),
                theme.getAudioplayer_actions_shareurl_icon(), textColor, backgroundColor, typeface);

        themeMaterialButton(audioActionsBottomSheet.getUrlButton(),
                StringUtils.getNamedLocalisableString("audioplayer_go_to_parent"),
                theme.getAudioplayer_actions_gotoparent_icon(), textColor, backgroundColor, typeface);
    }

    /**
     * Public and not an override: it takes the AudioActions type that both the popup window and
     * the bottom sheet pass in, so both share one set of button styles.
     */
    public void onPopupActionCreated(final AudioActions audioActions) {
        BoltTheme theme = App.getTheme();

        View root = audioActions.getContentView();
        // The content view's background is the actions background, separate from each button's own
        // background colour.
        root.setBackgroundColor(theme.getAudioplayer_actions_backgroundcolor());

        int backgroundColor = theme.getAudioplayer_actions_button_backgroundcolor();
        int textColor = theme.getAudioplayer_actions_button_textcolor();
        Typeface typeface = theme.getAudioplayer_actions_button_font();

        // Each button gets its own icon while sharing text colour, background and typeface read
        // once above.
        themeMaterialButton(audioActions.getPlayNowButton(),
                StringUtils.getNamedLocalisableString("audioplayer_play_article_now"),
                theme.getAudioplayer_actions_playnow_icon(), textColor, backgroundColor, typeface);

        themeMaterialButton(audioActions.getPlayNextButton(),
                StringUtils.getNamedLocalisableString("audioplayer_play_article_next"),
                theme.getAudioplayer_actions_playnext_icon(), textColor, backgroundColor, typeface);

        themeMaterialButton(audioActions.getAddToQueueButton(),
                StringUtils.getNamedLocalisableString("audioplayer_add_article_to_queue"),
                theme.getAudioplayer_actions_addtoqueue_icon(), textColor, backgroundColor, typeface);

        themeMaterialButton(audioActions.getAddToQueueButton(),
                StringUtils.getNamedLocalisableString("audioplayer_add_article_to_queue"),
                theme.getAudioplayer_actions_addtoqueue_icon(), textColor, backgroundColor, typeface);

        themeMaterialButton(audioActions.getGoToQueueButton(),
                StringUtils.getNamedLocalisableString("audioplayer_go_to_queue"),
                theme.getAudioplayer_actions_gotoqueue_icon(), textColor, backgroundColor, typeface);
    }

    @Override
    public void onOpenAudioPlayer(Context context) {
        // Starts the activity with the caller's context and no extra intent flags.
        context.startActivity(new Intent(context, AudioPlayerActivity.class));
    }

    @Override
    public PendingIntent getAudioNotificationPendingIntent() {
        // The notification has no caller context, so the application context from App is used.
        Intent playerIntent = new Intent(App.getContext(), AudioPlayerActivity.class);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent and
        // creates a new one on each call; FLAG_IMMUTABLE stops receivers from changing the intent.
        return PendingIntent.getActivity(App.getContext(), 0, playerIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public AudioPlayerFragment.AlertDialogText getClearAllAlertDialogText() {
        // An anonymous AlertDialogText whose three strings are looked up each time one of its
        // methods is called, not when it is created.
        return new AudioPlayerFragment.AlertDialogText() {
            @Override
            public String message() {
                return StringUtils.getNamedLocalisableString("audioplayer_clear_all_alert_title");
            }

            @Override
            public String positive() {
                return StringUtils.getNamedLocalisableString("audioplayer_clear_all_alert_confirm");
            }

            @Override
            public String negative() {
                return StringUtils.getNamedLocalisableString("audioplayer_clear_all_alert_cancel");
            }
        };
    }

    @Override
    public AudioPlayerFragment.AlertDialogText getTrackSelectedAlertDialogText() {
        // The alert shown when a track is picked: positive keeps the queue and negative clears it,
        // matching the string keys.
        return new AudioPlayerFragment.AlertDialogText() {
            @Override
            public String message() {
                return StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_tracklist_cell_alert_message");
            }

            @Override
            public String positive() {
                return StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_tracklist_cell_alert_keep_queue");
            }

            @Override
            public String negative() {
                return StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_tracklist_cell_alert_clear_queue");
            }
        };
    }

    @Override
    public void retrieveBitmapFromUri(String filename, Size size, RunnableWith<Bitmap> completion) {
        // The completion runs inside the bundle's callback, so it fires whenever that lookup
        // finishes; a null drawable is passed on as a null bitmap rather than dropped.
        BoltBundle.activeBundle.getBitmapDrawable(filename, size, bitmapDrawable -> {
            completion.run(bitmapDrawable != null ? bitmapDrawable.getBitmap() : null);
        });
    }

    @Override
    public void handleUrl(Context context, String url) {
       // The URL string is parsed into a Uri and handed to the app's deep-link handler with the
       // flag set to false.
       App.handleDeepLink(context, Uri.parse(url), false);
    }

    private void themeButton(final Button button,
                             final String text,
                             final String contentDescription,
                             final @ColorInt int textColor,
                             final Typeface typeface,
                             final float textSize) {
        button.setText(text);
        button.setContentDescription(contentDescription);
        button.setTextColor(textColor);
        button.setTypeface(typeface);
        // The size is set explicitly in sp; for example 14 becomes 14 scaled pixels, which follows
        // the user's font scale.
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    private void themeImageButton(final ImageButton button,
                                  final String contentDescription,
                                  final Drawable drawable,
                                  final @ColorInt int tintColor) {
        // The description is always set, so a null argument clears any existing one.
        button.setContentDescription(contentDescription);
        // A null drawable keeps the button's current image, but the tint below is applied either
        // way.
        if (drawable != null) {
            button.setImageDrawable(drawable);
        }
        // SRC_ATOP recolours the drawn pixels of the image while leaving transparent areas
        // transparent.
        button.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(tintColor, BlendModeCompat.SRC_ATOP));
    }

    private void themeMaterialButton(final MaterialButton button,
                                     final String text,
                                     final @ColorInt int textColor,
                                     final Typeface typeface,
                                     final float textSize) {
        button.setText(text);
        button.setTextColor(textColor);
        button.setTypeface(typeface);
        // The single-argument setTextSize interprets the value in sp.
        button.setTextSize(textSize);
        // The icon size follows the text size: the float is cut to an int, so 14.5 becomes 14, and
        // that number is passed to Display.dpToPixels.
        button.setIconSize(Display.dpToPixels((int)textSize));
        // The icon is tinted with the text colour so label and icon match.
        button.setIconTint(ColorStateList.valueOf(textColor));
    }

    private void themeMaterialButton(final MaterialButton button,
                              final @ColorInt int textColor,
                              final Typeface typeface,
                              final float textSize,
                              final ColorStateList strokeColor) {
        button.setTextColor(textColor);
        button.setTypeface(typeface);
        button.setTextSize(textSize);
        // Only colour, typeface, size and outline are set; the text is left to the caller.
        button.setStrokeColor(strokeColor);
    }

    private void themeMaterialButton(final MaterialButton button,
                                     final String text,
                                     final Drawable icon,
                                     final @ColorInt int textColor,
                                     final @ColorInt int backgroundColor,
                                     final Typeface typeface) {
        button.setText(text);
        // A null icon keeps the icon from the layout, while colours and typeface are still
        // applied.
        if (icon != null) {
            button.setIcon(icon);
        }
        button.setTextColor(textColor);
        button.setBackgroundColor(backgroundColor);
        button.setTypeface(typeface);
    }

    private void themeImageView(final ImageView imageView,
                                final CharSequence contentDescription,
                                final Drawable drawable,
                                final @ColorInt int tintColor) {
        // Delegates description and optional drawable first, then always adds the tint, even when
        // the drawable was left unchanged.
        themeImageView(imageView, contentDescription, drawable);
        imageView.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(tintColor, BlendModeCompat.SRC_ATOP));
    }

    private void themeImageView(final ImageView imageView,
                                final CharSequence contentDescription,
                                final Drawable drawable) {
        themeImageView(imageView, contentDescription);
        // A null drawable leaves the current image alone; only the description is replaced.
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }

    }

    private void themeImageView(ImageView image, CharSequence contentDescription) {
        // The description is set even when null, which clears the previous one.
        image.setContentDescription(contentDescription);
    }

    private void themeTextView(final TextView textView,
                                 final CharSequence text,
                                 final MovementMethod movementMethod,
                                 final @ColorInt int textColor,
                                 final Typeface typeface,
                                 final float textSize) {

        // Text, colour, typeface and size go through the five-argument overload first; the
        // movement method is added afterwards.
        themeTextView(textView, text, textColor, typeface, textSize);
        textView.setMovementMethod(movementMethod);
    }

    private void themeTextView(final TextView textView,
                               final CharSequence text,
                               final @ColorInt int textColor,
                               final Typeface typeface,
                               final BoltTheme.FontStyle fontStyle,
                               final int originalTextSize) {
        // The int base size is first set as the text size, then FontStyle.apply gets the same base
        // size to apply the style.
        themeTextView(textView, text, textColor, typeface, originalTextSize);
        fontStyle.apply(textView, originalTextSize);
    }

    private void themeTextView(final TextView textView,
                               final CharSequence text,
                               final @ColorInt int textColor,
                               final Typeface typeface,
                               final float textSize) {
        // The text is set before delegating, so the description fallback below copies this new
        // text rather than the old one.
        textView.setText(text);
        themeTextView(textView, textColor, typeface, textSize);
    }

    private void themeTextView(final TextView textView,
                               final @ColorInt int textColor,
                               final Typeface typeface,
                               final float textSize) {
        textView.setTextColor(textColor);
        textView.setTypeface(typeface);
        // The one-argument setTextSize interprets the value in sp.
        textView.setTextSize(textSize);

        // An existing description is never overwritten; only an empty or null one takes the
        // current text, so a view styled twice keeps its first fallback description.
        if (TextUtils.isEmpty(textView.getContentDescription())) {

            textView.setContentDescription(textView.getText());
        }
    }

}
