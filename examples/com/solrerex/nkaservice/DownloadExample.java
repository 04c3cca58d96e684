/*
 * Exercises ServiceManager's download path against a local HTTP server under Robolectric. Two
 * files are served from a temp directory, and a DownloadService instance is created and wired to
 * the application's bindService. ServiceManager is then called in order: activity setup, bind,
 * downloader setup with the server's base URL and a save directory, queueing two files, and
 * starting. The main thread polls for finished file names, then prints the saved files, the posted
 * notifications, and the channel count after unbinding.
 */
package com.solrerex.nkaservice;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Plays Unity's and Android's part: a file server on 127.0.0.1, an activity, the service binding,
 * and ServiceManager's calls in Unity's order.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample
{
    @Test
    public void run() throws Exception
    {
        File served = Files.createTempDirectory("served").toFile();
        Files.writeString(new File(served, "level1.bundle").toPath(), "level one data");
        Files.writeString(new File(served, "level2.bundle").toPath(), "level two data");
        // Port 0 lets the system pick a free port, which is read back when the download base URL
        // is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path is resolved under the served directory, so a GET of /level1.bundle
            // reads served/level1.bundle.
            byte[] body = Files.readAllBytes(new File(served, exchange.getRequestURI().getPath()).toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        File saveDir = Files.createTempDirectory("saved").toFile();

        Application application = RuntimeEnvironment.getApplication();
        // The permission is granted up front so that posting a notification is not refused by the
        // permission check.
        shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Binding to the DownloadService component now connects to this service's own binder
        // instead of creating another service.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, DownloadService.class), service.onBind(new Intent()));

        ServiceManager.InitActivity();
        ServiceManager.BindDownloadService();
        // bindService delivers its connection callback through the main looper, so the looper is
        // idled before the downloader is set up.
        shadowOf(Looper.getMainLooper()).idle();
        ServiceManager.InitDownloader("http://127.0.0.1:" + server.getAddress().getPort() + "/",
                saveDir.getPath() + "/", "Downloading", "Download complete");
        // 14 is the byte length of each served file's text, "level one data" and "level two data".
        ServiceManager.AddDownloadFile("level1.bundle", 14);
        ServiceManager.AddDownloadFile("level2.bundle", 14);
        ServiceManager.OnPause(true);
        ServiceManager.StartDownload();

        for (int got = 0; got < 2; )
        {
            String name = ServiceManager.GetDownloadFile();
            // A null name means no new file has finished yet, so the loop sleeps 10 ms and asks
            // again.
            if (name == null) { Thread.sleep(10); continue; }
            got++;
            System.out.println("handed back: " + name);
        }
        Thread.sleep(300);
        for (File file : saveDir.listFiles())
            System.out.println("written: " + file.getName() + " = " + Files.readString(file.toPath()));
        NotificationManager notifications = application.getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(notifications).getAllNotifications())
            System.out.println("notification on channel " + n.getChannelId() + ": " + shadowOf(n).getContentTitle());

        ServiceManager.UnbindService();
        System.out.println("channels after unbind: " + notifications.getNotificationChannels().size());
        server.stop(0);
    }
}
