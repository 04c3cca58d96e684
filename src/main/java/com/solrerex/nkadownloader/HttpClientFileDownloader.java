/*
 * Downloads a set of files over HTTP one at a time with OkHttp and tracks progress. Init sets the
 * base URL and save folder and resets all counters. AddDownloadFile queues unique names and adds
 * their sizes to the total. Each Download call starts at most one request, so the caller keeps
 * calling it while IsDownloading is false until IsDone turns true. Finished names land in a
 * concurrent queue that the caller drains with GetDownloadFile, because the response callback runs
 * on an OkHttp thread.
 */
package com.solrerex.nkadownloader;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClientFileDownloader
{
    private static final String _tag = String.format( "%s", HttpClientFileDownloader.class.getName() );

    private String _savePath, _serverPath;
    private OkHttpClient client;

    /**
     * Set before a request is enqueued and cleared in either callback, so only one download is in
     * flight at a time.
     */
    private final AtomicBoolean _downloading = new AtomicBoolean();
    /**
     * Set only by Download when it finds the queue empty, not when the last response arrives.
     */
    private final AtomicBoolean _isDone = new AtomicBoolean();

    private HashSet<String> _downloadFiles = new HashSet<>();
    private Queue<FileInfo> _downloadFileQueue = new LinkedList<>();
    private ConcurrentLinkedQueue<FileInfo> _downloadedQueue = new ConcurrentLinkedQueue<>();
    /**
     * Sum of the sizes given to AddDownloadFile, not sizes reported by the server.
     */
    private long totalDownloadBytes;

    public long GetTotalDownloadBytes()
    {
        return totalDownloadBytes;
    }

    public long GetDownloadedBytes()
    {
        return _downloadedBytes.get();
    }

    public int GetDownloadedBytesRatio()
    {
        // Computed in double: 512 of 2048 bytes gives 25. With a total of 0 the division yields
        // NaN, which casts to 0.
        return (int)(GetDownloadedBytes() / (double)GetTotalDownloadBytes() * 100.0f);
    }

    public int GetTotalDownloadCount()
    {
        return _downloadFiles.size();
    }

    public int GetDownloadedCount()
    {
        return _downloadedCount.get();
    }

    public boolean IsDone()
    {
        return _isDone.get();
    }

    public boolean IsDownloading() { return _downloading.get(); }

    /**
     * Updated from the OkHttp callback thread, so they are atomic; they count successful files
     * only.
     */
    public AtomicInteger _downloadedCount = new AtomicInteger();
    public AtomicLong _downloadedBytes = new AtomicLong();

    public void Init(String savePath, String serverPath)
    {
        Log.i(_tag, "[Init]" + savePath + " / " + serverPath);

        _savePath = savePath;
        _serverPath = serverPath;

        _downloadFiles.clear();
        _downloadFileQueue.clear();

        totalDownloadBytes = 0;

        _downloadedBytes.set(0);
        _downloadedCount.set(0);
        _downloading.set(false);
        _isDone.set(false);

        // The client is built here, so Init must run before Download; every call gets ten-minute
        // connect, read and write timeouts.
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.MINUTES)
                .readTimeout(10, TimeUnit.MINUTES)
                .writeTimeout(10, TimeUnit.MINUTES)
                .build();
    }

    public void AddDownloadFile(String fileName, long fileSize)
    {
        Log.i(_tag, "[AddDownloadFile] " + fileName);
        // Duplicate names are ignored, so their size is not counted twice.
        if(_downloadFiles.contains(fileName))
            return;

        _downloadFiles.add(fileName);
        totalDownloadBytes += fileSize;
        _downloadFileQueue.add(new FileInfo(fileName, fileSize));
    }

    public void Download()
    {
        if(_downloading.get())
        {
            Log.i(_tag, "[Download] downloading ..");
            return;
        }

        // An empty queue with no request running marks the job done; the caller's next Download
        // after the last file is what sets IsDone.
        if(_downloadFileQueue.size() == 0)
        {
            Log.i(_tag, "[Download] download queue is empty");
            _isDone.set(true);
            return;
        }

        FileInfo downloadTarget = _downloadFileQueue.poll();
        Log.i(_tag, "[Download] downloadTarget : " + downloadTarget._fileName);

        DownloadRequest(downloadTarget);
    }

    private void DownloadRequest(FileInfo fileInfo)
    {
        if(_downloading.get())
            return;

        _downloading.set(true);
        // Plain concatenation, so serverPath and savePath must end with a separator for the name
        // to form a valid URL and file path.
        String url = _serverPath + fileInfo._fileName;
        String localPath = _savePath + fileInfo._fileName;

        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once; the outcome arrives on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e)
            {
                e.printStackTrace();
                Log.i(_tag, "[DownloadRequest] download fail " +localPath);
                _downloading.set(false);
            }

            @Override public void onResponse(Call call, Response response) throws IOException
            {
                // The flag is cleared and the response released even when the read or the write
                // throws, so the next Download can go on.
                try
                {
                    if (response.isSuccessful())
                    {
                        try (InputStream inputStream = response.body().byteStream();
                             FileOutputStream outputStream = new FileOutputStream(localPath))
                        {
                            byte[] buf = new byte[4096];
                            int len;
                            while ((len = inputStream.read(buf)) != -1)
                            {
                                outputStream.write(buf, 0, len);
                            }

                            outputStream.flush();
                        }

                        _downloadedQueue.add(fileInfo);
                        _downloadedCount.incrementAndGet();
                        // Progress moves by the size declared in AddDownloadFile, not by the bytes
                        // actually written.
                        _downloadedBytes.getAndAdd(fileInfo._fileSize);
                    }
                    else
                    {
                        Log.i(_tag, "[DownloadRequest] download fail " + response.message() + " / " + localPath);
                    }
                }
                finally
                {
                    response.close();
                    _downloading.set(false);
                }
            }
        });
    }

    /**
     * Returns names in completion order, or null when none are waiting; each name is handed out
     * once.
     */
    public String GetDownloadFile()
    {
        if(_downloadedQueue.size() == 0)
            return null;

        return _downloadedQueue.poll()._fileName;
    }

    public class FileInfo
    {
        String _fileName;
        long _fileSize;

        public FileInfo(String fileName, long fileSize)
        {
            _fileName = fileName;
            _fileSize = fileSize;
        }
    }
}
