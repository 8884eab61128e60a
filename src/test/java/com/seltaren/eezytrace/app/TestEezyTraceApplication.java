package com.seltaren.eezytrace.app;

import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;

/**
 * What Robolectric starts in place of the manifest's EezyTraceApplication (it takes "Test" + that
 * name when such a class exists): the same application, once Glide's view tag id is cleared. The
 * app sets that id once a process, and Robolectric keeps Glide's static state from test to test.
 */
public class TestEezyTraceApplication extends EezyTraceApplication {

    @Override
    public void onCreate() {
        try {
            for (String name : new String[] {"tagId", "isTagUsedAtLeastOnce"}) {
                Field field = ViewTarget.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, name.equals("tagId") ? null : false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
