/*
 * onStartCommand copies the intent's metadata into a VideoItem, names the file after the id and
 * the last path segment of "source", and enqueues a raw fetch. The Retrofit callback arrives on
 * the main thread, so the byte copy runs on a new thread. A null body, a failed call, an IO error
 * and a finished copy each end in finishDownload with this command's startId.
 */
package com.rendavo.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.rendavo.util.App;
import com.rendavo.util.VideoDbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import api.ApiService;
import model.VideoItem;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Streams "source" into the public Downloads folder and records the video in the download table,
 * with the file name relative to that folder. A failed download records nothing.
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // Extras that were not supplied leave the matching fields null.
        final VideoItem item = new VideoItem();
        item.setId(intent.getStringExtra("id"));
        item.setTitle(intent.getStringExtra("title"));
        item.setLocalthumb(intent.getStringExtra("thumb"));
        item.setTime(intent.getStringExtra("time"));
        item.setCategory(intent.getStringExtra("category"));
        item.setEpisode(intent.getStringExtra("episode"));
        // "actual_url" is stored as the video's url, while "source" is only the path that gets
        // downloaded.
        item.setUrl(intent.getStringExtra("actual_url"));
        String source = intent.getStringExtra("source");
        // For example, id "42" and a source ending in "clip.mp4" give "42_clip.mp4".
        final String fileName = item.getId() + "_" + Uri.parse(source).getLastPathSegment();

        // No converter factory is added, so the body comes back as a raw ResponseBody to stream.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(App.baseUrl).build();
        retrofit.create(ApiService.class).fetchByPath(source, App.instanceId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (response.body() == null) {
                    finishDownload(item, null, startId);
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        File file = new File(dir, fileName);
                        // mkdirs returns false when the folder already exists; the result is
                        // ignored and opening the stream is what fails if the folder is missing.
                        dir.mkdirs();
                        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                            // Copies in 8 KB chunks until read returns -1 at end of stream.
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) != -1; ) {
                                out.write(buffer, 0, n);
                            }
                            // The source is set only after the whole copy, so a partly written
                            // file is never recorded.
                            item.setSource(fileName);
                        } catch (IOException e) {
                            // Deletes the partial file and clears the source, so finishDownload
                            // writes no row.
                            file.delete();
                            item.setSource(null);
                        }
                        finishDownload(item, item.getSource(), startId);
                    }
                }).start();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                finishDownload(item, null, startId);
            }
        });
        // The toast shows as soon as the request is queued, before any bytes arrive.
        Toast.makeText(this, "Downloading " + item.getTitle(), Toast.LENGTH_SHORT).show();
        // If the process is killed, the service is not restarted and the download is lost.
        return START_NOT_STICKY;
    }

    /** Records a finished download; a null file name means it failed. */
    void finishDownload(VideoItem item, String fileName, int startId) {
        // saveVideo skips an id already in the download table, so downloading the same video again
        // keeps the old row while the file is rewritten.
        if (fileName != null) {
            VideoDbHelper db = new VideoDbHelper(this, App.downloadTable);
            db.saveVideo(item);
            db.close();
        }
        // stopSelf with a startId stops the service only if no newer start command has come in
        // since.
        stopSelf(startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
