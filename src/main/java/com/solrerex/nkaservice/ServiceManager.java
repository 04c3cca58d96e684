/*
 * Provides static entry points that bind to DownloadService and forward download commands to it.
 * InitActivity must run first to capture UnityPlayer.currentActivity, because binding and the
 * PendingIntent both use that activity. BindDownloadService then starts an asynchronous bind.
 * Every forwarding method only logs or returns null until onServiceConnected has stored the
 * service.
 */
package com.solrerex.nkaservice;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public final class ServiceManager
{
    private static final String _tag = String.format("%s", ServiceManager.class.getName());

    /**
     * Set by the first InitActivity call. DownloadService also reads it for its notification
     * permission checks.
     */
    public static Activity unityMainActivity;

    private static DownloadService _downloadService;

    /**
     * A single shared connection, because unbindService must receive the same object that
     * bindService used.
     */
    private static ServiceConnection _downloadServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.e(_tag, "[onServiceConnected]");
            _downloadService = ((DownloadService.LocalBinder)iBinder).getService();

            Intent intent = new Intent(unityMainActivity.getApplicationContext(), unityMainActivity.getClass());
            // The intent relaunches the activity's class. FLAG_CANCEL_CURRENT replaces any earlier
            // intent with request code 0, so each connection hands out a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(unityMainActivity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
            _downloadService.SetPendingIntent(pendingIntent);

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The platform calls this when the service's process is lost, not on a normal unbind,
            // which is why UnbindService clears the field itself.
            _downloadService = null;
        }
    };

    public static void InitActivity()
    {
        // A second call keeps the first activity.
        if(unityMainActivity != null)
        {
            Log.e(_tag, "[InitActivity] mainActivity already exist");
            return;
        }
        Log.i(_tag, "[InitActivity]");
        unityMainActivity = UnityPlayer.currentActivity;
    }

    public static void BindDownloadService()
    {
        if(_downloadService != null)
        {
            Log.e(_tag, "[BindDownloadService] service already exist");
            return;
        }
        Log.i(_tag, "[BindDownloadService] start");
        Intent intent = new Intent(unityMainActivity, DownloadService.class);
        unityMainActivity.bindService(intent, _downloadServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public static void StartDownload()
    {
        if(_downloadService == null)
        {
            Log.e(_tag, "[StartDownload] service is null");
            return;
        }
        _downloadService.StartDownload();
    }

    public static void StopDownload()
    {
        if(_downloadService == null)
        {
            Log.e(_tag, "[StopDownload] service is null");
            return;
        }
        _downloadService.StopDownload();
    }

    public static void UnbindService()
    {
        if(_downloadService == null)
        {
            Log.i(_tag, "[UnbindService] service is null");
            return;
        }
        Log.i(_tag, "[UnbindService] UnbindService");
        // Channels are deleted while the reference is still held, and then the field is cleared,
        // because onServiceDisconnected does not run after a normal unbind.
        unityMainActivity.unbindService(_downloadServiceConnection);
        _downloadService.DeleteDownloadNotificationChannel();
        _downloadService = null;
    }

    public static void InitDownloader(String downloadPath, String savePath, String downloadingStr, String downloadCompleteStr)
    {
        if(_downloadService == null)
        {
            Log.e(_tag, "[InitDownloader] service is null");
            return;
        }
        Log.i(_tag, "[InitDownloader] "+downloadPath+ " / " +savePath);
        _downloadService.InitDownloader(downloadPath, savePath, downloadingStr, downloadCompleteStr);
    }

    public static void AddDownloadFile(String fileName, long fileSize)
    {
        if(_downloadService == null)
        {
            Log.e(_tag, "[AddDownloadFile] service is null");
            return;
        }
        Log.i(_tag, "[AddDownloadFile] "+fileName);
        _downloadService.AddDownloadFile(fileName, fileSize);
    }

    public static String GetDownloadFile()
    {
        if(_downloadService == null) return null;
        return _downloadService.GetDownloadFile();
    }

    /**
     * Ignored until the service connects. onBind starts the service in the unpaused state.
     */
    public static void OnPause(boolean isPause)
    {
        if(_downloadService == null) return;
        _downloadService.OnPause(isPause);
    }
}
