package com.taltanix.lib.update;

public interface UpdateStateListener {
    /**
     * maxDownloadSize is the length the server announced, -1 when it gave none.
     */
    void onProgress(int currentDownloadSize, int maxDownloadSize);

    void onFailure(String info);

    void onComplete(String path);
}
