package com.tortevio.txtmfdzs;

import android.os.Environment;

import com.cysanor.common.network.CommonParams;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.manager.AppSession;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowEnvironment;

import bookserver.BookServer;

/**
 * Runs each test against a fresh book server stand-in on a free loopback port, with the app's
 * server URL pointed at it and the device's storage mounted, as the start does. Afterwards the
 * app exits and lets go of what the process would keep (database helper, login), since the
 * test process outlives each test's app.
 */
public class BookServerRule extends ExternalResource {

    public BookServer server;

    @Override
    protected void before() {
        // Set before the server starts and before any test code runs the app.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = BookServer.start();
        CommonParams.setServerUrl(server.url());
    }

    @Override
    protected void after() {
        // The app exits first, before its database helper and login are dropped from under it.
        GlobalApp.getInstance().exitApp();
        // Clears the helper held for the process, so the next test's app opens its own.
        OpenHelperManager.setHelper(null);
        AppSession.getInstance().saveAvatarInfo(null);
        // The server stops last, so it is still up while the app exits.
        server.stop();
    }
}
