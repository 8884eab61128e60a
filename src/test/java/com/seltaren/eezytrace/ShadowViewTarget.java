package com.seltaren.eezytrace;

import com.bumptech.glide.request.target.ViewTarget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric builds a new application for each test in one process, while Glide accepts its view tag id
 * once per process: each test's application sets it again here.
 */
@Implements(ViewTarget.class)
public class ShadowViewTarget {
    @Implementation
    protected static void setTagId(int tagId) {
        ReflectionHelpers.setStaticField(ViewTarget.class, "tagId", tagId);
    }
}
