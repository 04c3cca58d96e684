/*
 * Each test gets a fresh setup. A loopback HTTP server answers "content of <name>" and varies its
 * reply by the name's prefix. A temporary folder receives the files. A created DownloadService is
 * registered as the bind target before ServiceManager binds to it. Tests queue names through
 * download, which polls GetDownloadFile for finished names. tearDown stops and unbinds the
 * service, clears the static unityMainActivity and stops the server, so nothing carries into the
 * next test.
 */
package com.solrerex.nkaservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives ServiceManager as Unity does. The test plays Android's part of bindService, and a local
 * HTTP server plays the download server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest
{
    private HttpServer server;
    private File saveDir;
    private Application application;
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception
    {
        // Port 0 lets the system choose a free port, which download reads back through
        // server.getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Drops the leading slash, so "/a.bin" gives "a.bin". The prefixes missing, slow and
            // cut choose the reply below.
            String name = exchange.getRequestURI().getPath().substring(1);
            byte[] body = ("content of " + name).getBytes(StandardCharsets.UTF_8);
            // A "slow" file keeps the transfer going long enough to see its progress notice.
            if (name.startsWith("slow"))
                try { Thread.sleep(500); } catch (InterruptedException e) { throw new RuntimeException(e); }
            // A "cut" file promises one byte more than it sends, as a dropped connection does.
            exchange.sendResponseHeaders(name.startsWith("missing") ? 404 : 200,
                    body.length + (name.startsWith("cut") ? 1 : 0));
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        saveDir = Files.createTempDirectory("downloads").toFile();

        application = RuntimeEnvironment.getApplication();
        // Set before InitActivity and the bind, which both come after it.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        service = Robolectric.buildService(DownloadService.class).create();
        // Hands the binder returned by onBind to the shadow application, so the bind that
        // BindDownloadService requests connects to this service instance.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, DownloadService.class), service.get().onBind(new Intent()));
        ServiceManager.InitActivity();
        ServiceManager.BindDownloadService();
        // Runs the queued main-looper work, including the connection callback, before any test
        // body starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown()
    {
        ServiceManager.StopDownload();
        ServiceManager.UnbindService();
        ServiceManager.unityMainActivity = null;
        server.stop(0);
    }

    private NotificationManager notifications()
    {
        return application.getSystemService(NotificationManager.class);
    }

    /** Queues the names and downloads until `expected` names are handed back. */
    private List<String> download(int expected, String... names) throws InterruptedException
    {
        // The folder path ends in "/". The last text is the title the paused test expects on the
        // completion notice.
        ServiceManager.InitDownloader("http://127.0.0.1:" + server.getAddress().getPort() + "/",
                saveDir.getPath() + "/", "downloading", "complete");
        for (String name : names) ServiceManager.AddDownloadFile(name, 100);
        ServiceManager.StartDownload();
        List<String> done = new ArrayList<>();
        // Ten-second deadline. With expected 0 the loop never runs, so the call returns right
        // after StartDownload.
        long end = System.currentTimeMillis() + 10000;
        while (done.size() < expected && System.currentTimeMillis() < end)
        {
            String name = ServiceManager.GetDownloadFile();
            // A null means nothing has finished yet, so it waits 10 ms and asks again. Names are
            // kept in arrival order, so the tests' list comparisons also check order.
            if (name != null) done.add(name);
            else Thread.sleep(10);
        }
        return done;
    }

    private void awaitNotification(int id) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        // Also returns when the deadline passes, leaving the caller to find null.
        while (shadowOf(notifications()).getNotification(id) == null && System.currentTimeMillis() < end)
            Thread.sleep(10);
    }

    private String read(String name) throws Exception
    {
        return new String(Files.readAllBytes(new File(saveDir, name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void bindCreatesChannelsAndUnbindDeletesThem()
    {
        assertNotNull(notifications().getNotificationChannel("low"));
        assertNotNull(notifications().getNotificationChannel("high"));

        ServiceManager.UnbindService();

        assertNull(notifications().getNotificationChannel("low"));
        assertNull(notifications().getNotificationChannel("high"));
    }

    @Test
    public void downloadsQueuedFilesIntoTheSaveFolder() throws Exception
    {
        assertEquals(List.of("a.bin", "b.bin"), download(2, "a.bin", "b.bin"));
        assertEquals("content of a.bin", read("a.bin"));
        assertEquals("content of b.bin", read("b.bin"));
    }

    @Test
    public void aNameAddedTwiceIsFetchedOnceAndAMissingFileIsSkipped() throws Exception
    {
        // The duplicate a.bin comes back once and the 404 name never does. After a 200 ms wait, a
        // null from GetDownloadFile shows no third name arrived.
        assertEquals(List.of("a.bin", "b.bin"), download(2, "a.bin", "missing.bin", "a.bin", "b.bin"));
        Thread.sleep(200);
        assertNull(ServiceManager.GetDownloadFile());
        assertTrue(!new File(saveDir, "missing.bin").exists());
    }

    @Test
    public void aTransferCutOffMidwayIsSkippedAndTheNextFileFollows() throws Exception
    {
        // The cut file's declared length is one byte longer than its body, so that transfer ends
        // short and only b.bin is handed back.
        assertEquals(List.of("b.bin"), download(1, "cut.bin", "b.bin"));
    }

    @Test
    public void pausedDownloadPostsProgressThenADismissibleCompletion() throws Exception
    {
        shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Pausing and granting POST_NOTIFICATIONS together; the next test shows that notices are
        // withheld when either is missing.
        ServiceManager.OnPause(true);

        // Passing expected 0 returns at once. The slow file's 500 ms server delay keeps the
        // transfer running long enough for notice 1 to appear.
        download(0, "slow.bin");
        awaitNotification(1);
        // Captured now because notice 1 is gone once the download completes.
        Notification progress = shadowOf(notifications()).getNotification(1);
        awaitNotification(2);

        Notification complete = shadowOf(notifications()).getNotification(2);
        assertEquals("low", progress.getChannelId());
        assertEquals("high", complete.getChannelId());
        assertEquals("complete", shadowOf(complete).getContentTitle());
        // The finished service is no longer in the foreground, so the notice is an ordinary one.
        assertNull(shadowOf(notifications()).getNotification(1));
        assertEquals(0, complete.flags & Notification.FLAG_FOREGROUND_SERVICE);
        assertTrue((complete.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // getIdentifier returns 0 when no such drawable exists, so the next assert first proves
        // the icon is packaged.
        int smallIcon = application.getResources().getIdentifier("noti_small_icon", "drawable", application.getPackageName());
        assertTrue(smallIcon != 0);
        assertEquals(smallIcon, complete.getSmallIcon().getResId());
        assertNotNull(complete.getLargeIcon());
        // The notice opens the Activity class built in setUp.
        Intent opened = shadowOf(complete.contentIntent).getSavedIntent();
        assertEquals(Activity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void nothingIsPostedWhileNotPausedOrWithoutPermission() throws Exception
    {
        // The first file loads while not paused. The second loads paused but without the
        // permission granted. The 200 ms sleep lets any late notice land before the count is
        // checked.
        download(1, "a.bin");
        ServiceManager.OnPause(true);
        download(1, "b.bin");
        Thread.sleep(200);
        assertEquals(0, shadowOf(notifications()).size());
    }
}
