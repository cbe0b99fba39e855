package com.mivaren.internal.wrappers;

/**
 * Base of the listener wrappers handed to the engine. The native side keeps each wrapper alive
 * through a shared reference for as long as it holds the listener.
 */
public abstract class SharedPtrWrpr {
}
