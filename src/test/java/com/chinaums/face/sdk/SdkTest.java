/*
 * Base for the SDK screen tests. Before each test it builds a new Device, starts a plain Activity
 * on it and initialises the SDK singleton against that activity, and after each test it closes the
 * device. Subclasses gather callback answers in a shared list and wait on the device until enough
 * have arrived.
 */
package com.chinaums.face.sdk;

import android.app.Activity;

import com.chinaums.face.sdk.callback.ResultCallback;
import com.chinaums.face.sdk.config.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import demo.Device;

/**
 * A device with the platform stand-in, an app screen, and the SDK initialised on it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    protected Device device;
    protected Activity app;
    /**
     * Filled by the callbacks from record(). JUnit makes a new instance for each test method, so
     * each test starts with an empty list.
     */
    protected final List<String> answers = new ArrayList<>();

    @Before
    public void setUpDevice() throws Exception {
        device = new Device();
        app = device.start(Activity.class, null);
        UmsFaceSdk.getInstance().init(app, Device.APP_ID, Device.APP_KEY, "TEST", "demo-licence", 1,
                Common.Level.NORMAL, null);
    }

    @After
    public void closeDevice() {
        device.close();
    }

    /**
     * Each answer is stored as the code and message joined by one space, so tests compare single
     * strings such as "0000 成功".
     */
    protected ResultCallback record() {
        return (code, msg) -> answers.add(code + " " + msg);
    }

    protected void waitForAnswers(int count) throws InterruptedException {
        device.waitFor(() -> answers.size() >= count);
    }

    /**
     * The value is held in a one-element array because a lambda cannot assign a local variable.
     * The call then waits until the callback has stored a non-null value.
     */
    protected String token(String userId, String action) throws InterruptedException {
        String[] token = new String[1];
        UmsFaceSdk.getInstance().getToken(app, userId, action, null, (code, value) -> token[0] = value);
        device.waitFor(() -> token[0] != null);
        return token[0];
    }
}
