package com.seltaren.eezytrace.models;

/**
 * Marker of every entity stored through the DAOs (the app's counterpart of the library's
 * IEezyBean). The id type differs between entities, so no id accessor is declared here.
 */
public interface IEezyEntity extends java.io.Serializable {
}
