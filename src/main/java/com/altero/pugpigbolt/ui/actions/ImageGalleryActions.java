package com.altero.pugpigbolt.ui.actions;

/**
 * What a gallery image can ask of the activity that hosts the gallery.
 */
public interface ImageGalleryActions {
    /**
     * Stops paging between images while one is zoomed, and allows it again.
     */
    void setScrollingEnabled(boolean scrollingEnabled);
}
