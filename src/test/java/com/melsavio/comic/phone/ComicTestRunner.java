package com.melsavio.comic.phone;

import comicserver.TestServer;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric runner that starts the stand-in comic server and points the app at it before the app starts. */
public class ComicTestRunner extends RobolectricTestRunner {

    public ComicTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        TestServer.get();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("comicserver.")
                .addInstrumentedPackage("com.facebook.soloader.")
                .build();
    }
}
