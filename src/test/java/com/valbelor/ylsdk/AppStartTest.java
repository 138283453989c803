package com.valbelor.ylsdk;

import static org.junit.Assert.assertTrue;

import com.valbelor.ylsdk.crash.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestApplicationRunsSdkSetup() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof YLApplication);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }
}
