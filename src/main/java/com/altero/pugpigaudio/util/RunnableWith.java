package com.altero.pugpigaudio.util;

/**
 * A task that takes one value, such as a completion handed a loaded bitmap.
 */
public interface RunnableWith<T> {
    void run(T value);
}
