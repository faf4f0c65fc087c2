package com.by.happydogup.compiler.tangible;

/**
 * The type Ref object.
 *
 * @param <T> the type parameter
 */
public final class RefObject<T>
{
    /**
     * Instantiates a new Ref object.
     *
     * @param refArg the ref arg
     */
    public RefObject(T refArg)
    {
        // Wraps one value so a method can assign argValue and the caller reads the new value back
        // through the same object.
        argValue = refArg;
    }
    /**
     * The Arg value.
     */
    public T argValue;
}
