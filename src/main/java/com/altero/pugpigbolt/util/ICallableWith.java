package com.altero.pugpigbolt.util;

/**
 * A function of one argument that returns a result; a Java interface so that lambdas and method
 * references (e.g. {@code substitutions::call}) can stand for it.
 *
 * @param <R> the result's type
 * @param <P> the argument's type
 */
public interface ICallableWith<R, P> {
    R call(P param);
}
