package com.altero.pugpigbolt.util;

/**
 * A callback with two arguments, e.g. (response, error); a Java interface so that Java and Kotlin
 * lambdas can stand for it.
 *
 * @param <A> the first argument's type
 * @param <B> the second argument's type
 */
public interface IRunnableWith2<A, B> {
    void run(A first, B second);
}
