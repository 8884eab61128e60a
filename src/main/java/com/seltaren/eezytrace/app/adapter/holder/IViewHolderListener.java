package com.seltaren.eezytrace.app.adapter.holder;

/**
 * Common type of the listeners that the view holders of the multi adapters call back.
 */
public interface IViewHolderListener {
}
