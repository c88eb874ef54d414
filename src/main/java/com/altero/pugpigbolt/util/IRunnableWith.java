package com.altero.pugpigbolt.util;

/**
 * A callback with one argument; a Java interface so that Java and Kotlin lambdas can stand for it.
 *
 * @param <T> the argument's type
 */
public interface IRunnableWith<T> {
    void run(T value);
}
