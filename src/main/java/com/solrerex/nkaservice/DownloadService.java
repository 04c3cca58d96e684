/*
 * Polls one HttpClientFileDownloader from a background thread and turns its state into
 * notifications. A client binds, sets a PendingIntent, calls InitDownloader and AddDownloadFile,
 * then StartDownload. On each pass the loop starts a download when the downloader is neither busy
 * nor done, yields while it is busy, and ends once it reports done. _pauseState, set through
 * OnPause, gates both notification methods: only while it is true does the service go foreground
 * with a progress bar on the low channel and post a completion notice on the high channel.
 */
package com.solrerex.nkaservice;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.solrerex.nkadownloader.HttpClientFileDownloader;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bound service that runs the download loop on its own thread. While the app is paused, it shows
 * progress as a foreground notification, then a completion notice.
 */
public final class DownloadService extends Service
{
    /**
     * onBind returns this binder so a client in the same process can reach the service object
     * directly. getService is package-private, so only this package can call it.
     */
    public class LocalBinder extends Binder
    {
        DownloadService getService()
        {
            return DownloadService.this;
        }
    }

    private static String _tag = String.format("%s", DownloadService.class.getName());

    /**
     * volatile because InitDownloader may replace it on the caller's thread while the loop thread
     * reads it. The loop picks up a replacement on its next pass.
     */
    private volatile HttpClientFileDownloader _downloader;

    /**
     * Kept only so the loop can be interrupted. It is null when no loop is recorded.
     */
    private Thread _downloadThread;

    /**
     * Opens when either notification is tapped. It stays null until SetPendingIntent receives a
     * non-null intent.
     */
    private PendingIntent _unityPendingIntent;

    // NotificationChannel id
    private static final String channel_id_low = "low";
    /**
     * The low channel carries the quiet progress notification, and the high channel carries the
     * completion notice.
     */
    private static final String channel_id_high = "high";

    private String _downloadingStr;
    private String _downloadCompleteStr;

    /**
     * Stays false until OnPause(true). Each bind resets it to false.
     */
    private AtomicBoolean _pauseState = new AtomicBoolean();

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.e(_tag, "[onBind]");
        // Each bind clears the pause flag and creates both channels again. The platform accepts
        // creating a channel whose id already exists.
        _pauseState.set(false);
        CreateNotificationChannel();
        return new LocalBinder();
    }

    public void SetPendingIntent(PendingIntent pendingIntent)
    {
        if(pendingIntent == null) Log.e(_tag, "unityActivity is null");
        else _unityPendingIntent = pendingIntent;
    }

    public void StartDownload()
    {
        // A loop that is still running ends first, so only one thread drives the downloader.
        StopDownload();
        this._downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                    // The checks run in order: no downloader, busy, done, otherwise start. IsDone
                    // is only asked when no download is in progress.
                    while(!Thread.currentThread().isInterrupted())
                    {
                        try
                        {
                            if (_downloader == null)
                                Thread.yield();

                            else if (_downloader.IsDownloading())
                                Thread.yield();

                            else if (_downloader.IsDone())
                            {
                                Log.d(_tag, "download complete");
                                DownloadCompleteNotification();
                                // The notice is posted first. StopDownload then interrupts this
                                // same thread, so the while condition ends the loop after this
                                // pass.
                                StopDownload();
                            }
                            else
                            {
                                _downloader.Download();
                                // The progress notification is refreshed only here, right after
                                // Download returns, so the bar moves once for each pass that
                                // reaches this branch.
                                DownloadingNotification();
                            }
                        }
                        catch (Exception ex)
                        {
                            Log.w(_tag, "[DownloadService] occurred exception "+ex.toString());
                            // Any exception ends the loop by setting the interrupt flag instead of
                            // retrying.
                            Thread.currentThread().interrupt();
                        }
                    }
            }
        });
        _downloadThread.start();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        StopDownload();
    }

    private void DownloadingNotification()
    {
        // Nothing is shown while the app is in front.
        if(!_pauseState.get()) return;
        // On Android 13 and later, posting a notification needs the POST_NOTIFICATIONS runtime
        // grant, which is checked against the activity stored by ServiceManager.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        && ContextCompat.checkSelfPermission(ServiceManager.unityMainActivity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
        {
            Log.i(_tag, "[DownloadingNotification] need POST_NOTIFICATIONS permission");
            return;
        }

        if(_downloader == null)
        {
            Log.i(_tag, "[DownloadingNotification] downloader is null");
            return;
        }

        // The maximum is 100, so the ratio is read as a percent: a value of 40 fills the bar to
        // 40%. The icons are looked up by drawable name in the app package.
        Notification notification = new NotificationCompat.Builder(this, channel_id_low)
                .setContentTitle(_downloadingStr)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setChannelId(channel_id_low)
                .setProgress(100, _downloader.GetDownloadedBytesRatio(), false)
                .setSmallIcon(getResources().getIdentifier("noti_small_icon", "drawable", getPackageName()))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("noti_large_icon", "drawable", getPackageName())))
                .setContentIntent(_unityPendingIntent)
                .setOngoing(true)
                .build();

        // Android 14 and later needs a foreground service type here, which is data sync. Reusing
        // id 1 makes each call update the same notification.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        else
            startForeground(1, notification);
    }

    private void DownloadCompleteNotification()
    {
        if(!_pauseState.get()) return;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        && ContextCompat.checkSelfPermission(ServiceManager.unityMainActivity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
        {
            Log.i(_tag, "[DownloadCompleteNotification] need POST_NOTIFICATIONS permission");
            return;
        }

        if(_downloader == null)
        {
            Log.i(_tag, "[DownloadCompleteNotification] downloader is null");
            return;
        }

        Notification notification = new NotificationCompat.Builder(this, channel_id_high)
                .setContentTitle(_downloadCompleteStr)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setChannelId(channel_id_high)
                .setSmallIcon(getResources().getIdentifier("noti_small_icon", "drawable", getPackageName()))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("noti_large_icon", "drawable", getPackageName())))
                .setContentIntent(_unityPendingIntent)
                .setAutoCancel(true)
                .build();

        // Id 2 keeps the completion notice apart from the progress notification with id 1. The
        // finished service leaves the foreground, so the notice is an ordinary one that
        // auto-cancel clears.
        stopForeground(true);
        getSystemService(NotificationManager.class).notify(2, notification);
    }

    /**
     * Only Android 8 and later needs channels. Both channels share one name and differ only in
     * importance.
     */
    private void CreateNotificationChannel()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String channel_name = "cs_service";
            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            NotificationChannel notificationChannel_low = new NotificationChannel(channel_id_low, channel_name, NotificationManager.IMPORTANCE_LOW);
            notificationChannel_low.setDescription("cs_downloadService");
            notificationManager.createNotificationChannel(notificationChannel_low);

            NotificationChannel notificationChannel = new NotificationChannel(channel_id_high, channel_name, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("cs_downloadService");
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Replaces any earlier downloader and the files queued on it. Call this before
     * AddDownloadFile, which does nothing while no downloader exists.
     */
    public void InitDownloader(String downloadPath, String savePath, String downloadingStr, String downloadCompleteStr)
    {
        Log.i(_tag, "[InitDownloader] "+downloadPath+ " / " +savePath);
        _downloadingStr = downloadingStr;
        _downloadCompleteStr = downloadCompleteStr;

        this._downloader = new HttpClientFileDownloader();
        this._downloader.Init(savePath, downloadPath);
    }

    public void AddDownloadFile(String fileName, long fileSize)
    {
        Log.i(_tag, "[AddDownloadFile] " + fileName + " : " +fileSize+"Bytes");
        if(this._downloader == null)
        {
            Log.e(_tag, "downloader 없음");
            return;
        }
        this._downloader.AddDownloadFile(fileName, fileSize);
    }

    public String GetDownloadFile()
    {
        if(this._downloader == null) return null;
        return this._downloader.GetDownloadFile();
    }

    /**
     * Resuming leaves the foreground and removes the progress notification. Pausing shows nothing
     * until the loop next posts a notification.
     */
    public void OnPause(boolean isPause)
    {
        Log.i(_tag, "[OnPause] " + isPause);
        _pauseState.set(isPause);
        if(!isPause)
        {
            stopForeground(true);
        }
    }

    /**
     * Does nothing when no loop is recorded. Otherwise it only sets the interrupt flag, which the
     * loop reads at its next condition check.
     */
    public void StopDownload()
    {
        if (_downloadThread != null) {
            Log.i(_tag, "[StopDownload]");
            _downloadThread.interrupt();
            _downloadThread = null;
        }
    }

    /**
     * Once deleted, the channels must be created again, as onBind does, before notifications can
     * be shown.
     */
    public void DeleteDownloadNotificationChannel()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i(_tag, "[DeleteDownloadNotificationChannel]");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.deleteNotificationChannel(channel_id_high);
            notificationManager.deleteNotificationChannel(channel_id_low);
        }
    }
}
