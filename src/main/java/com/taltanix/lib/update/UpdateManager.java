/*
 * A singleton. initApplication must run before startAppUpdate or checkInstallPermission, since
 * both use the stored application. startAppUpdate streams the response body into a cache file on
 * OkHttp's callback thread, reporting each chunk. It then reports the file's path and opens the
 * installer through a FileProvider uri. getDownloadSize can be read from another thread while the
 * download runs.
 */
package com.taltanix.lib.update;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.taltanix.lib.core.RequestCallback;
import com.taltanix.lib.core.RequestHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.okhttp3.Call;
import org.cocos2dx.okhttp3.Callback;
import org.cocos2dx.okhttp3.Request;
import org.cocos2dx.okhttp3.Response;

/**
 * Downloads a new version of the app and hands it to the system installer.
 */
public class UpdateManager {
    private Application application;

    /**
     * volatile so a reader on another thread sees the writer thread's latest count. Reset at each
     * start.
     */
    private volatile int downloadSize = 0;

    private static final class UpdateManagerHolder {
        private static final UpdateManager instance = new UpdateManager();
    }

    public static UpdateManager getInstance() {
        return UpdateManagerHolder.instance;
    }

    public void initApplication(Application application) {
        this.application = application;
    }

    /**
     * Bytes downloaded so far by the latest update.
     */
    public int getDownloadSize() {
        return downloadSize;
    }

    public void startAppUpdate(String url, String versionName, final UpdateStateListener listener) {
        // For example, version "2.0.0" writes cacheDir/update_2.0.0.apk, and downloading the same
        // version again overwrites that file.
        final File apkFile = new File(application.getCacheDir(), "update_" + versionName + ".apk");
        // Reset before the URL is checked, so a rejected URL leaves the size at 0 rather than the
        // last download's count.
        downloadSize = 0;
        Request request;
        // Request.Builder.url throws IllegalArgumentException for text such as "not a url". The
        // failure is reported on the caller's thread, and no call is made.
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            listener.onFailure(e.getMessage());
            return;
        }
        // OkHttp runs these callbacks on its own worker thread, so every listener method here is
        // called off the main thread.
        RequestHelper.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status is reported with its code, for example 404 gives 下载失败(404). The
                // response is closed here because its body is never read.
                if (!response.isSuccessful()) {
                    listener.onFailure("下载失败(" + response.code() + ")");
                    response.close();
                    return;
                }
                // OkHttp gives -1 when the length is unknown, and that value is passed on as
                // total.
                int total = (int) response.body().contentLength();
                byte[] buffer = new byte[8192];
                // try-with-resources closes both streams. Closing the body's stream also releases
                // the response.
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apkFile)) {
                    // read gives at most 8192 bytes per pass and -1 at the end. A 100000-byte body
                    // therefore takes at least 13 passes, each followed by an onProgress call.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        downloadSize += n;
                        listener.onProgress(downloadSize, total);
                    }
                } catch (IOException e) {
                    listener.onFailure(e.getMessage());
                    return;
                }
                // onComplete is reported before the installer is started.
                listener.onComplete(apkFile.getAbsolutePath());
                installApk(apkFile);
            }
        });
    }

    private void installApk(File apkFile) {
        // The authority must match a FileProvider declared for this package. A content uri is used
        // because Android 7 and later refuse file uris passed to other apps.
        Uri uri = FileProvider.getUriForFile(application, application.getPackageName() + ".fileprovider", apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required when starting from an application context. The read grant lets the
        // installer open the uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        application.startActivity(intent);
    }

    /**
     * Success when the app may install packages (always before Android 8).
     */
    public void checkInstallPermission(RequestCallback callback) {
        // canRequestPackageInstalls exists only from API 26, so the version test short-circuits
        // before calling it. Success passes null; failure passes "" and 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || application.getPackageManager().canRequestPackageInstalls()) {
            callback.onSuccess(null);
        } else {
            callback.onFailure("", 0);
        }
    }
}
