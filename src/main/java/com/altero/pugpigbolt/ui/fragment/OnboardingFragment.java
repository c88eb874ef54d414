/*
 * Builds one onboarding help screen from the name passed in its arguments. onCreateView looks that
 * name up in the app config and theme, fills the texts from localisable strings keyed by it and
 * styles the title, body and buttons. When the screen has a video and a URL, it plays the video
 * muted and looping through ExoPlayer inside the video frame. The Next, Skip and action buttons
 * hand control back to the host OnboardingActivity through onPageNext or onPageSkip. The player
 * pauses and resumes with the fragment and is released when the view is destroyed, and the
 * analytics screen name chosen in onCreateView is reported on each resume.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentOnboardingBinding;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.OnboardingActivity;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.util.ICallableWith;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

import java.util.Locale;

public class OnboardingFragment extends Fragment
// ==========================================
{
    /**
     * Argument keys: the help screen name and two flags. An absent flag, or absent arguments,
     * reads as false.
     */
    public static final String NAME  = "NAME";
    public static final String IS_LAST_SCREEN = "IS_LAST_SCREEN";
    public static final String IS_NAVIGATION_VISIBLE = "IS_NAVIGATION_VISIBLE";
    /**
     * Either "/Onboarding/unknown" or "/Onboarding/" plus the name, for example
     * "/Onboarding/welcome"; reported to analytics in onResume.
     */
    private String analyticsScreenName;

    private FragmentOnboardingBinding binding;

    /**
     * Stays null when no name was given. updateButtons is only called on the path that sets it.
     */
    private BoltConfig.HelpScreen helpScreen;
    /**
     * Null when the screen has no video, after a playback error, and after the view is destroyed;
     * every use checks for null first.
     */
    private SimpleExoPlayer videoPlayer;
    /**
     * Set in onCreateView and read by updateButtons to hide Skip and relabel Next on the final
     * screen.
     */
    private boolean isLastScreen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    // -----------------------------------------------------------------------------------------------
    {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_onboarding, container, false);

        BoltTheme theme = App.getTheme();

        final String name = (getArguments() != null) ? getArguments().getString(NAME) : null;
        isLastScreen = (getArguments() != null) && getArguments().getBoolean(IS_LAST_SCREEN);
        boolean isNavigationVisible = (getArguments() != null) && getArguments().getBoolean(IS_NAVIGATION_VISIBLE);
        // With navigation shown, the dot padding is INVISIBLE so it still takes its space and the
        // spacer goes; without navigation the padding goes and the spacer takes its place.
        binding.tabDotsPadding.setVisibility((isNavigationVisible)? View.INVISIBLE: View.GONE);
        binding.onboardingButtonspacer.setVisibility((isNavigationVisible)? View.GONE: View.VISIBLE);

        // With no name only the fallback analytics name is set; no theming, text or button
        // handlers are applied.
        if (TextUtils.isEmpty(name))
        {
            App.getLog().w("Attempted to show missing help screen");
            analyticsScreenName = "/Onboarding/unknown";
        }
        else
        {
            helpScreen = App.getConfig().helpScreen(name);

            if (helpScreen.hasVideo) {
                // The URL comes from a string keyed by the name, for example
                // "help_screen_welcome_video_url"; an empty result means no player is created.
                final String url = StringUtils.getNamedLocalisableString(String.format(Locale.US, "help_screen_%s_video_url", name));
                if (!TextUtils.isEmpty(url)) {
                    // The player view is built in code with the application context and added to
                    // the video frame, filling its width.
                    PlayerView videoView = new PlayerView(App.getContext());
                    videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    videoView.setUseController(false);
                    videoView.requestFocus();
                    binding.videoFrame.addView(videoView);

                    // Kept in a field so onResume, onPause and onDestroyView can control and
                    // release it.
                    videoPlayer = new SimpleExoPlayer.Builder(App.getContext()).build();
                    // Starts as soon as it is ready, with the sound off.
                    videoPlayer.setPlayWhenReady(true);
                    videoPlayer.setVolume(0f); // exoPlayer muted

                    videoPlayer.addListener(new Player.EventListener() {
                        @Override
                        public void onPlayerError(ExoPlaybackException error) {
                            App.getLog().d("%s", error);
                            destroyVideo(); // stop and release it
                            binding.videoFrame.setVisibility(View.INVISIBLE);
                        }
                        @Override
                        public void onIsPlayingChanged(boolean isPlaying) {
                            // The frame is made visible only once playback has actually started.
                            if(isPlaying) {
                                binding.videoFrame.setVisibility(View.VISIBLE);
                            }
                        }
                    });


                    // The web view's user agent is passed as the application part of ExoPlayer's
                    // user-agent string used for the HLS requests.
                    String userAgent = Util.getUserAgent(App.getContext(), WebViewHelper.getUserAgent());
                    HlsMediaSource videoSource = new HlsMediaSource.Factory(new DefaultHttpDataSourceFactory(userAgent)).
                        createMediaSource(new MediaItem.Builder().setUri(Uri.parse(url)).build());
                    //loop the video clip
                    videoPlayer.setMediaSource(new LoopingMediaSource(videoSource));
                    // Prepared with its source before being attached to the view.
                    videoPlayer.prepare();
                    videoView.setPlayer(videoPlayer);
                }
            }

            analyticsScreenName = String.format(Locale.US, "/Onboarding/%s", name);

            // Background and onboarding screen images
            binding.onboardingBackgroundImage.setImageDrawable(BoltBundle.activeBundle.getImageDrawable(theme.help_screenBackgroundImages.get(name)));
            binding.onboardingImage.setImageDrawable(BoltBundle.activeBundle.getImageDrawable(theme.help_screenImages.get(name)));
            binding.onboardingImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Hide the screen image if the layout has squeezed it below a sixth of the view height
                    boolean bigEnough = (6 * (bottom - top)) >= ((getView() != null) ? getView().getHeight() : Integer.MAX_VALUE);
                    binding.onboardingImage.setVisibility(bigEnough ? View.VISIBLE : View.INVISIBLE);
                }
            });

            // The per-screen theme is looked up by name and used without a null check, so every
            // named screen needs an entry.
            BoltTheme.HelpScreenTheme helpScreenTheme = theme.help_screen_theme.get(name);

            // Colours the status bar to match the screen's background colour.
            ThemeUtils.themeStatusBar(getActivity().getWindow(), helpScreenTheme.help_screen_backgroundColour);

            // ----------------------------------------------------------------
            binding.onboardingContainer.setBackgroundColor(helpScreenTheme.help_screen_backgroundColour);
            // Title
            binding.onboardingTitle.setTextColor(helpScreenTheme.help_screen_title_font_colour);
            binding.onboardingTitle.setTypeface(helpScreenTheme.help_screen_title_font);
            helpScreenTheme.help_screen_title_fontstyle.apply(binding.onboardingTitle, 26);
            // Body
            binding.onboardingBody.setTextColor(helpScreenTheme.help_screen_body_font_colour);
            binding.onboardingBody.setTypeface(helpScreenTheme.help_screen_body_font);
            helpScreenTheme.help_screen_body_fontstyle.apply(binding.onboardingBody, 21);
            // Action button
            binding.onboardingActionbutton.setTextColor(helpScreenTheme.help_screen_action_button_tint_colour);
            binding.onboardingActionbutton.setTypeface(helpScreenTheme.help_screen_action_button_font);
            binding.onboardingActionbutton.setBackgroundColor(helpScreenTheme.help_screen_action_button_background_colour);
            // Next button
            binding.onboardingNextbutton.setTextColor(helpScreenTheme.help_screen_next_button_tint_colour);
            binding.onboardingNextbutton.setTypeface(helpScreenTheme.help_screen_next_button_font);
            binding.onboardingNextbutton.setBackgroundColor(helpScreenTheme.help_screen_next_button_background_colour);
            // Skip button
            binding.onboardingSkipbutton.setTextColor(helpScreenTheme.help_screen_skip_button_tint_colour);
            binding.onboardingSkipbutton.setTypeface(helpScreenTheme.help_screen_skip_button_font);
            binding.onboardingSkipbutton.setBackgroundColor(helpScreenTheme.help_screen_skip_button_background_colour);

             // ----------------------------------------------------------------
            ICallableWith<String, String> userSubstitutions = App.getAuth().productPricingSubstitutions();
            // Title
            binding.onboardingTitle.setText(StringUtils.getNamedLocalisableStringWithSubstitutions(String.format(Locale.US, "help_screen_%s_title", name), userSubstitutions));
            // Body
            binding.onboardingBody.setText(StringUtils.getNamedLocalisableStringWithSubstitutions(String.format(Locale.US, "help_screen_%s_body", name), userSubstitutions));
            // Action button
            if (helpScreen.hasAction)
            {
                // Label and handler are set only for screens with an action; updateButtons hides
                // the button otherwise.
                binding.onboardingActionbutton.setText(StringUtils.getNamedLocalisableStringWithSubstitutions(String.format(Locale.US, "help_screen_%s_action", name), userSubstitutions));
                binding.onboardingActionbutton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Track that the action was tapped
                        App.getAnalytics().trackOnboardingActionTapped(name);

                        // Next or finish
                        ((OnboardingActivity)getActivity()).onPageNext(name);

                        // Action
                        String urlString = StringUtils.getNamedLocalisableString(String.format(Locale.US, "help_screen_%s_action_url", name));
                        // The page advances before the action's deep link is opened; the link URL
                        // comes from the "help_screen_<name>_action_url" string.
                        App.handleDeepLink(getContext(), Uri.parse(urlString), false);

                    }
                });
            }
            // Next and Skip pass the screen name to the host, which must be an OnboardingActivity
            // for these casts to hold.
            binding.onboardingNextbutton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                { ((OnboardingActivity)getActivity()).onPageNext(name); }
            });
            binding.onboardingSkipbutton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                { ((OnboardingActivity)getActivity()).onPageSkip(name); }
            });
            // Runs after isLastScreen and helpScreen are both set, since it reads them.
            updateButtons();
        }

        return binding.getRoot();
    }

    private void updateButtons()
    // --------------------
    {
        // Hide/Show the buttons and label them depending on whether this is the last screen
        binding.onboardingActionbutton.setVisibility(helpScreen.hasAction? View.VISIBLE : View.GONE);
        // Example: on the last screen Skip is hidden even if hasSkip is true and Next reads as
        // finished; on any other screen Skip shows only when hasSkip is true.
        binding.onboardingSkipbutton.setVisibility(!isLastScreen && helpScreen.hasSkip? View.VISIBLE : View.GONE);
        if (isLastScreen) {
            binding.onboardingNextbutton.setText(StringUtils.getLocalisableString(R.string.help_screens_finished));
        } else {
            binding.onboardingNextbutton.setText(StringUtils.getLocalisableString(R.string.help_screens_next));
            binding.onboardingSkipbutton.setText(StringUtils.getLocalisableString(R.string.help_screens_skip));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume, so returning to this page counts again.
        App.getAnalytics().setScreen(getActivity(), analyticsScreenName, null, null);
        // Playback resumes along with the fragment, if a player still exists.
        if (videoPlayer != null)
            videoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses with the fragment without releasing the player.
        if (videoPlayer != null)
            videoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void onDestroyView() {
        // A recreated view builds a new player in onCreateView.
        super.onDestroyView();
        // The player belongs to the view: a view made again makes a new one.
        destroyVideo();
    }
    /**
     * Stops playback if it is running, then releases and clears the player; once the field is
     * null, further calls do nothing.
     */
    private void destroyVideo() {
        if (videoPlayer != null) {
            if (videoPlayer.isPlaying())
                videoPlayer.stop();
            videoPlayer.release();
            videoPlayer = null;
        }
    }
}
