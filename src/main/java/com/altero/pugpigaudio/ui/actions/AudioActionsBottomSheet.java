/*
 * Shows a bottom sheet of actions for a list of tracks, with a header filled from the first track
 * only. onCreateView finds every view by its resource name through ResourceUtil, fills the header,
 * and has AudioActions.setUpButtons wire the four queue buttons to act on the whole list. The
 * share and url buttons appear only when the first track has a non-empty article url. The host's
 * UIEventListener hears of the sheet last, once all views are bound. The view getters return null
 * until onCreateView has run.
 */
package com.altero.pugpigaudio.ui.actions;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.util.ResourceUtil;
import com.altero.pugpigaudio.util.TimeUtil;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The actions on an article's audio, headed by its first track. Besides the queue actions, it
 * shares the track's article url and goes to that article, when the track has one.
 */
public class AudioActionsBottomSheet extends BottomSheetDialogFragment implements AudioActions {

    /**
     * Kept as passed in, not copied; the queue buttons add every track in it, in this order.
     */
    private final ArrayList<AudioItem> items;

    private View root;
    private ImageView headerIcon;
    private TextView headerTitle;
    private TextView headerSubtitle;
    private TextView headerDuration;
    private MaterialButton playNowButton;
    private MaterialButton playNextButton;
    private MaterialButton addToQueueButton;
    private MaterialButton goToQueueButton;
    private MaterialButton shareButton;
    private MaterialButton urlButton;

    /**
     * Used when the fragment is restored; the sheet then has no tracks.
     */
    public AudioActionsBottomSheet() {
        // With an empty list the header stays unset, share and url are hidden, and the queue
        // buttons add nothing, since addTracks returns at once on an empty list.
        this(new ArrayList<>());
    }

    public AudioActionsBottomSheet(final ArrayList<AudioItem> items) {
        this.items = items;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(ResourceUtil.getLayoutId("audio_actions_bottom_sheet"), container, false);
        headerIcon = root.findViewById(ResourceUtil.getId("audio_actions_header_icon"));
        headerTitle = root.findViewById(ResourceUtil.getId("audio_actions_header_title"));
        headerSubtitle = root.findViewById(ResourceUtil.getId("audio_actions_header_subtitle"));
        headerDuration = root.findViewById(ResourceUtil.getId("audio_actions_header_duration"));
        playNowButton = root.findViewById(ResourceUtil.getId("audio_actions_play_now"));
        playNextButton = root.findViewById(ResourceUtil.getId("audio_actions_play_next"));
        addToQueueButton = root.findViewById(ResourceUtil.getId("audio_actions_add_to_queue"));
        goToQueueButton = root.findViewById(ResourceUtil.getId("audio_actions_go_to_queue"));
        shareButton = root.findViewById(ResourceUtil.getId("audio_actions_share"));
        urlButton = root.findViewById(ResourceUtil.getId("audio_actions_url"));

        final AudioItem item = items.isEmpty() ? null : items.get(0);
        // With no track the url is the empty string, so the isEmpty checks below hide both
        // buttons; a null url from the track is hidden the same way.
        final String url = (item != null) ? item.getUserDefineUrl() : "";
        if (item != null) {
            headerTitle.setText(item.getTitle());
            headerSubtitle.setText(item.getSubtitle());
            headerDuration.setText(TimeUtil.getReadableTime(item.getDuration(), TimeUnit.SECONDS));
        }
        // Hiding these buttons whenever the url is empty also keeps the share handler, which reads
        // item, from running when there is no track.
        shareButton.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        urlButton.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);

        // Go to queue opens the full player through the host's listener; each of the four buttons
        // dismisses the sheet after it acts.
        AudioActions.setUpButtons(this, requireContext(), items,
                () -> PugpigAudioPlayer.getUIEventListener().onOpenAudioPlayer(requireContext()),
                this::dismiss);
        shareButton.setOnClickListener(v -> {
            // The subject is the track title and the text is the bare url.
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, item.getTitle())
                    .putExtra(Intent.EXTRA_TEXT, url);
            // Passing null as the chooser title leaves the system's default title.
            startActivity(Intent.createChooser(intent, null));
            dismiss();
        });
        urlButton.setOnClickListener(v -> {
            // The host app decides how the article url is opened.
            PugpigAudioPlayer.getUIEventListener().handleUrl(requireContext(), url);
            dismiss();
        });

        // Called only after the texts, visibility and click handlers are set, so changes the host
        // makes here are not overwritten by this method.
        PugpigAudioPlayer.getUIEventListener().onActionsBottomSheetCreated(this);
        return root;
    }

    /**
     * Gets the root view of the sheet, set before the listener hears of it.
     * @return the root view
     */
    @Override
    public View getContentView() {
        // Null until onCreateView has inflated the layout.
        return root;
    }

    public ImageView getHeaderIcon() {
        return headerIcon;
    }

    public TextView getHeaderTitle() {
        return headerTitle;
    }

    public TextView getHeaderSubtitle() {
        return headerSubtitle;
    }

    public TextView getHeaderDuration() {
        return headerDuration;
    }

    @Override
    public MaterialButton getPlayNowButton() {
        return playNowButton;
    }

    @Override
    public MaterialButton getPlayNextButton() {
        return playNextButton;
    }

    @Override
    public MaterialButton getAddToQueueButton() {
        return addToQueueButton;
    }

    @Override
    public MaterialButton getGoToQueueButton() {
        return goToQueueButton;
    }

    public MaterialButton getShareButton() {
        return shareButton;
    }

    public MaterialButton getUrlButton() {
        return urlButton;
    }
}
