package com.seltaren.eezytrace.beans;

import com.seltaren.eezytrace.common.exception.PlatformException;

/**
 * Hands out the provider that matches a code (an entity, a type or a collection of them).
 */
public abstract class Factory<T, C> {

    public abstract T getInstanceWithCode(C code) throws PlatformException;
}
