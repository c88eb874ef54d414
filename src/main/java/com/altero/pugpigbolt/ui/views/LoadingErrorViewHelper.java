package com.altero.pugpigbolt.ui.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altero.pugpigbolt.R;

/**
 * Wraps a loading error panel (layout view_loading_error, included under the error view's id):
 * its title, message and retry button, and fading it in and hiding it.
 */
public class LoadingErrorViewHelper {

    private static final long FADE_DURATION_MS = 300;

    public final TextView title;
    public final TextView message;
    public final Button retryButton;

    private final View errorView;

    public LoadingErrorViewHelper(View errorView) {
        this.errorView = errorView;
        title = errorView.findViewById(R.id.loading_error_title);
        message = errorView.findViewById(R.id.loading_error_message);
        retryButton = errorView.findViewById(R.id.loading_error_retry_button);
    }

    public void fadeIn() {
        errorView.animate().cancel();
        errorView.setAlpha(0.0F);
        errorView.setVisibility(View.VISIBLE);
        errorView.animate().alpha(1.0F).setDuration(FADE_DURATION_MS).setListener(null).start();
    }

    public void hide() {
        errorView.animate().cancel();
        errorView.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return errorView.getVisibility() == View.VISIBLE;
    }
}
