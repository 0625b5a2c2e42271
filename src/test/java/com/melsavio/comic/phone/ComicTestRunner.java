package com.melsavio.comic.phone;

import comicserver.TestServer;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import java.lang.reflect.Method;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowEnvironment;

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
                .addInstrumentedPackage("in.srain.cube.")
                // the served WeChat SDK is Java 7 bytecode without stack map frames; instrumenting recomputes them
                .addInstrumentedPackage("com.tencent.mm.opensdk.")
                .build();
    }

    /** The phone's storage is mounted before the app starts (the app reads its storage roots in onCreate). */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        sandbox.bootstrappedClass(ShadowEnvironment.class).getMethod("setExternalStorageState", String.class)
                .invoke(null, "mounted");
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
