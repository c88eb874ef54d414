package com.altero.pugpigbolt.ui.util;

/**
 * Kinds of timeline screen. The constant names are used as analytics screen names, for example
 * "/SavedTimeline".
 */
public enum ScreenType {
    Timeline,
    SavedTimeline
}
