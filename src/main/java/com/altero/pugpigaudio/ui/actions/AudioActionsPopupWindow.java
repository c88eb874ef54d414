/*
 * Shows the play now, play next, add to queue and go to queue buttons in a focusable popup sized
 * to its content, for the list of tracks it is given. The constructor inflates the layout and
 * finds the four buttons. It then passes this popup, the tracks, the go to queue task and its own
 * dismiss to AudioActions.setUpButtons. The getters expose the buttons through the AudioActions
 * interface. The UI event listener hears of the popup last, once the buttons are found and have
 * been passed to setUpButtons.
 */
package com.altero.pugpigaudio.ui.actions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.android.material.button.MaterialButton;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.util.ResourceUtil;

import java.util.ArrayList;

/**
 * The queue actions on tracks of the player's own list, shown by the row they concern.
 */
public class AudioActionsPopupWindow extends PopupWindow implements AudioActions {

    private final MaterialButton playNowButton;
    private final MaterialButton playNextButton;
    private final MaterialButton addToQueueButton;
    private final MaterialButton goToQueueButton;

    /**
     * @param goToQueue shows the queue, for the go to queue button
     */
    public AudioActionsPopupWindow(final Context context,
                                   final ArrayList<AudioItem> items,
                                   final Runnable goToQueue) {
        // The final true makes the popup focusable, so it takes focus while shown. Inflating with
        // no parent means the root's layout params are not applied, and WRAP_CONTENT sizes the
        // popup to its content instead.
        super(LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("audio_actions_popup"), null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        playNowButton = getContentView().findViewById(ResourceUtil.getId("audio_actions_play_now"));
        playNextButton = getContentView().findViewById(ResourceUtil.getId("audio_actions_play_next"));
        addToQueueButton = getContentView().findViewById(ResourceUtil.getId("audio_actions_add_to_queue"));
        goToQueueButton = getContentView().findViewById(ResourceUtil.getId("audio_actions_go_to_queue"));

        // dismiss is passed as a task so the shared setup can close this popup. The four fields
        // must be set before this call, because the getters reachable through this popup return
        // them.
        AudioActions.setUpButtons(this, context, items, goToQueue, this::dismiss);
        // Called last, so a listener that restyles the buttons sees them after setUpButtons has
        // run.
        PugpigAudioPlayer.getUIEventListener().onActionsPopupCreated(this);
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
}
