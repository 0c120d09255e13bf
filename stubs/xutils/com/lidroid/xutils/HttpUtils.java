/*
 * Replacement for xUtils 2.x (not served by any registry): file download over HTTP on a
 * background thread, with the callbacks run on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Each download runs on its own new thread, which posts onStart, then onLoading after every read
 * of up to 8 KB, then onSuccess or onFailure to the main looper. fetch turns any IOException, or a
 * status of 300 and up, into an HttpException. Unlike xUtils, where download returns a handler for
 * cancelling, download here returns nothing and can't be stopped.
 */
public class HttpUtils {

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Saves url into target. autoResume asks only for the rest of a file already there, and
     * appends when the server sends a part; autoRename saves under the name of the answer's
     * Content-Disposition, when it gives one, in target's folder.
     */
    public void download(final String url, final String target, final boolean autoResume, final boolean autoRename,
            final RequestCallBack<File> callBack) {
        new Thread("download") {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        callBack.onStart();
                    }
                });
                try {
                    final File file = fetch(url, new File(target), autoResume, autoRename, callBack);
                    handler.post(new Runnable() {
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (final HttpException e) {
                    handler.post(new Runnable() {
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }.start();
    }

    private File fetch(String url, File file, boolean autoResume, boolean autoRename,
            final RequestCallBack<File> callBack) throws HttpException {
        try {
            long existing = autoResume && file.isFile() ? file.length() : 0;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (existing > 0) {
                connection.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 300) {
                throw new HttpException(code + " " + connection.getResponseMessage());
            }
            String disposition = connection.getHeaderField("Content-Disposition");
            if (autoRename && disposition != null && disposition.contains("filename=")) {
                String name = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
                file = new File(file.getParentFile(), new File(name).getName());
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long current = append ? existing : 0;
            final long total = current + connection.getContentLength();
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1;) {
                    out.write(buffer, 0, n);
                    current += n;
                    final long loaded = current;
                    handler.post(new Runnable() {
                        public void run() {
                            callBack.onLoading(total, loaded, false);
                        }
                    });
                }
            } finally {
                out.close();
                in.close();
            }
            return file;
        } catch (IOException e) {
            throw new HttpException(e.toString());
        }
    }
}
