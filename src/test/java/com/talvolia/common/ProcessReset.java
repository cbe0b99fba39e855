/*
 * Robolectric calls reset() after every test. It puts back the crash handler this provider
 * captured, then nulls the cached WorkManager instances and the view-model factory singleton.
 */
package com.talvolia.common;

import androidx.lifecycle.ViewModelProvider;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Each Robolectric test is a new start of the app's process, but WorkManager keeps its instance, the
 * lifecycle library the application its view models are made for, and the SDK its crash handler, in
 * static state that outlives a test: after each test this forgets them, so that the next test's app
 * starts its own, as a new process would (and a crash in a thread an earlier test left behind no
 * longer reaches that test's app). Robolectric finds it through META-INF/services.
 */
public class ProcessReset implements ShadowProvider {
    /**
     * Read once, when the provider is constructed. reset() writes this same value back each time,
     * so every later test starts with the handler that was in place then.
     */
    private final Thread.UncaughtExceptionHandler platformHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void reset(ClassTracker classTracker) {
        Thread.setDefaultUncaughtExceptionHandler(platformHandler);
        // These fields are private to the libraries and are set by name through ReflectionHelpers.
        // If a field of that name is missing, the call fails with an exception instead of leaving
        // an instance cached.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
    }

    @Override
    public String[] getProvidedPackageNames() {
        // Both lists are empty because this provider only clears state and contributes no shadows.
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
