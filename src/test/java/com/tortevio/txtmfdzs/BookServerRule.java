package com.tortevio.txtmfdzs;

import android.os.Environment;

import com.cysanor.common.network.CommonParams;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowEnvironment;

import bookserver.BookServer;

/**
 * Runs each test against a fresh book server stand-in on a free loopback port, with the app's
 * server URL pointed at it and the device's storage mounted, as the start does.
 */
public class BookServerRule extends ExternalResource {

    public BookServer server;

    @Override
    protected void before() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = BookServer.start();
        CommonParams.setServerUrl(server.url());
    }

    @Override
    protected void after() {
        server.stop();
    }
}
