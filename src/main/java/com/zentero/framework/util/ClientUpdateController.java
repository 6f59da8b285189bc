/*
 * Drives an app update in two phases: a request that yields a ClientUpdateItem, then sequential
 * downloads of the files that item lists. Builder wires in the request builder, a parser and
 * optional request and download callbacks, and commit() sends the request at once. The response
 * handler stores the item and either passes it to the request callback, which must call nextStep()
 * to begin downloading, or starts downloading immediately. Files download one after another, and
 * on error code 10 a file is retried into its registered backup file. A static flag and lock let
 * only one controller in the process download at a time.
 */
package com.zentero.framework.util;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;

import com.zentero.framework.LogUtil;
import com.zentero.framework.net.AsyncHttpRequest;
import com.zentero.framework.net.IRequestHandle;
import com.zentero.framework.net.handler.FileResponseHandler;
import com.zentero.framework.net.handler.JSONModelResponseHandler;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ClientUpdateController {
    private static final String TAG = "ClientUpdateController";
    /**
     * Process-wide state: sUpdateSign is true while some controller is downloading, and waiting
     * controllers block on sUpdateLock until notifyNextTask() clears the flag.
     */
    private static Object sUpdateLock = new Object();
    private static boolean sUpdateSign = false;
    private ClientUpdateDownloadCallback mDownloadCallback;
    /**
     * Created in the constructor, so it posts to the looper of the thread that called
     * Builder.create; queued download retries run on that thread.
     */
    private Handler mHandler;
    private boolean mHasSetRequest;
    /**
     * Set by stop(). The request and download entry points check it and return without acting.
     */
    private boolean mIsCanceled;
    private AsyncHttpRequest.Builder mRequest;
    private ClientUpdateRequestCallback mRequestCallback;
    /**
     * Handle of the most recent request, either the update query or the current file download, so
     * stop() cancels whichever one is active.
     */
    private IRequestHandle mRequestHandle;
    private ClientUpdateItemParser mResponseParser;
    private ClientUpdateItem mUpdateItem;
    private ClientUpdateState mUpdateState;
    private Context mContext;

    class RetryDownloadRunnable implements Runnable {
        public void run() {
            ClientUpdateController.this.requestDownload();
        }
    }

    public static class Builder {
        private ClientUpdateController mController;

        /**
         * Keeps only the application context, which later AsyncHttpRequest instances are also
         * built from.
         */
        private Builder(Context context) {
            this.mController = new ClientUpdateController(context.getApplicationContext());
        }

        public static Builder create(Context context) {
            return new Builder(context);
        }

        /**
         * Links the callback back to the controller so that its getParentController() works.
         * Passing null clears the download callback, and downloading then throws
         * UnsupportedOperationException.
         */
        public Builder addDownloadCallback(ClientUpdateDownloadCallback clientUpdateDownloadCallback) {
            if (clientUpdateDownloadCallback != null) {
                clientUpdateDownloadCallback.mParentController = this.mController;
            }
            this.mController.mDownloadCallback = clientUpdateDownloadCallback;
            return this;
        }

        /**
         * Must be called before commit(), or requestUpdate() throws. The parser turns the response
         * JSON into a ClientUpdateItem.
         */
        public Builder addReqeustPart(AsyncHttpRequest.Builder builder, ClientUpdateItemParser clientUpdateItemParser) {
            this.mController.mHasSetRequest = true;
            this.mController.mRequest = builder;
            this.mController.mResponseParser = clientUpdateItemParser;
            return this;
        }

        public Builder addRequestCallback(ClientUpdateRequestCallback clientUpdateRequestCallback) {
            if (clientUpdateRequestCallback != null) {
                clientUpdateRequestCallback.mParentController = this.mController;
            }
            this.mController.mRequestCallback = clientUpdateRequestCallback;
            return this;
        }

        /**
         * Sends the update request right away and returns the controller, whose state stays
         * REQUESTING until the response arrives.
         */
        public ClientUpdateController commit() {
            this.mController.requestUpdate();
            return this.mController;
        }
    }

    class UpdateResponseHandler extends JSONModelResponseHandler {
        /**
         * Resets the state to UNDO so that nextStep() re-sends the request. The request callback
         * takes priority; with only a download callback the failure is reported for position 0,
         * and with neither an exception is thrown.
         */
        public void onFailed(int errorCode) {
            ClientUpdateController.this.mUpdateState = ClientUpdateState.UNDO;
            if (ClientUpdateController.this.mRequestCallback != null) {
                ClientUpdateController.this.mRequestCallback.onFailed(errorCode);
            } else if (ClientUpdateController.this.mDownloadCallback != null) {
                ClientUpdateController.this.mDownloadCallback.onFailed(0, errorCode);
            } else {
                throw new UnsupportedOperationException("必须要设定ClientUpdateDownloadCallback");
            }
        }

        /**
         * With a request callback set, downloading waits until someone calls nextStep(). Without
         * one, downloading starts at once, whatever mIsNeedUpdate says.
         */
        public void onSuccess(Header[] headers, ClientUpdateItem clientUpdateItem) {
            ClientUpdateController.this.mUpdateState = ClientUpdateState.WAIT_DOWNLOAD;
            ClientUpdateController.this.mUpdateItem = clientUpdateItem;
            if (ClientUpdateController.this.mRequestCallback != null) {
                ClientUpdateController.this.mRequestCallback.onSuccess(clientUpdateItem.mIsNeedUpdate, clientUpdateItem.mIsForceUpdate, clientUpdateItem);
                return;
            }
            ClientUpdateController.this.nextStep();
        }

        /**
         * Untyped entry from JSONModelResponseHandler; the object is whatever parseJSONObject
         * returned.
         */
        public void onSuccess(Header[] headers, Object response) {
            onSuccess(headers, (ClientUpdateItem) response);
        }

        protected ClientUpdateItem parseJSONObject(Header[] headers, JSONObject json) {
            return ClientUpdateController.this.mResponseParser.parseJSONObject(headers, json);
        }
    }

    class DownloadResponseHandler extends FileResponseHandler {
        private final boolean mIsBackup;
        private final File mDestFile;
        private final int mPosition;

        DownloadResponseHandler(File targetFile, boolean isAppend, AsyncHttpRequest asyncHttpRequest, int position, boolean isBackup, File destFile) throws IOException {
            super(targetFile, isAppend, asyncHttpRequest);
            this.mPosition = position;
            this.mIsBackup = isBackup;
            this.mDestFile = destFile;
        }

        /**
         * Converts bytes into a percentage rounded half-up to two decimals and clamped to 0..100.
         * For example, 1 of 3 bytes gives 33.333… and is reported as 33.33.
         */
        public void onDownloadProgress(int downloaded, int total) {
            float floatValue = new BigDecimal((((float) downloaded) / ((float) total)) * 100.0f).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            ClientUpdateController.this.mDownloadCallback.onProgress(this.mPosition, Math.max(0.0f, Math.min(100.0f, floatValue)));
        }

        public void onFailed(int errorCode) {
            // Fall back to the backup file on failure code 10, if one is registered
            if (errorCode == 10 && !this.mIsBackup && ClientUpdateController.this.mUpdateItem.mBackupUpdateFiles.get(this.mDestFile) != null) {
                ClientUpdateController.this.requestDownload(this.mPosition, true);
            } else {
                // Without a backup, or when the backup attempt itself failed, the pass ends. The
                // state returns to WAIT_DOWNLOAD so nextStep() can restart from the first file,
                // and the global download slot is released.
                ClientUpdateController.this.mDownloadCallback.onFailed(this.mPosition, errorCode);
                ClientUpdateController.this.mUpdateState = ClientUpdateState.WAIT_DOWNLOAD;
                ClientUpdateController.this.notifyNextTask();
            }
        }

        /**
         * Each success moves straight to the next index, so files are fetched strictly in list
         * order.
         */
        public void onSuccess(Header[] headers, File file) {
            ClientUpdateController.this.mDownloadCallback.onSuccess(this.mPosition, file);
            ClientUpdateController.this.requestDownload(this.mPosition + 1, false);
        }
    }

    /**
     * Every hook defaults to a no-op, so subclasses override only what they need. Positions are
     * indices into the item's file list.
     */
    public static abstract class ClientUpdateDownloadCallback {
        private ClientUpdateController mParentController;

        public final ClientUpdateController getParentController() {
            return this.mParentController;
        }

        public void onFailed(int position, int errorCode) {
        }

        public void onFinish() {
        }

        public void onProgress(int position, float percent) {
        }

        public void onStart() {
        }

        public void onSuccess(int position, File file) {
        }
    }

    public static class ClientUpdateItem {
        /**
         * Maps each destination file to its backup file, or to null when none was given;
         * DownloadResponseHandler looks it up to decide whether to fall back.
         */
        private HashMap mBackupUpdateFiles;
        private boolean mIsForceUpdate;
        private boolean mIsNeedUpdate;
        /**
         * Ordered (url, destination file) Pair entries, downloaded by index.
         */
        private List mUpdateFiles;

        public ClientUpdateItem(boolean isNeedUpdate) {
            this(isNeedUpdate, false);
        }

        public ClientUpdateItem(boolean isNeedUpdate, boolean isForceUpdate) {
            this.mUpdateFiles = new ArrayList();
            this.mBackupUpdateFiles = new HashMap();
            this.mIsNeedUpdate = isNeedUpdate;
            this.mIsForceUpdate = isForceUpdate;
        }

        public final void addUpdateFile(String url, File file) {
            addUpdateFile(url, file, null);
        }

        /**
         * Adding the same file twice leaves two list entries but keeps only the last backup
         * mapping.
         */
        public final void addUpdateFile(String url, File file, File backupFile) {
            this.mUpdateFiles.add(new Pair(url, file));
            this.mBackupUpdateFiles.put(file, backupFile);
        }

        public final boolean isForceUpdate() {
            return this.mIsForceUpdate;
        }

        public final boolean isNeedUpdate() {
            return this.mIsNeedUpdate;
        }
    }

    public interface ClientUpdateItemParser {
        ClientUpdateItem parseJSONObject(Header[] headers, JSONObject json);
    }

    /**
     * onSuccess is abstract because, once this callback is set, it alone decides when downloading
     * starts.
     */
    public static abstract class ClientUpdateRequestCallback {
        private ClientUpdateController mParentController;

        public final ClientUpdateController getParentController() {
            return this.mParentController;
        }

        public void onFailed(int errorCode) {
        }

        public abstract void onSuccess(boolean isNeedUpdate, boolean isForceUpdate, ClientUpdateItem clientUpdateItem);
    }

    /**
     * Normal order is UNDO, REQUESTING, WAIT_DOWNLOAD, then UPDATING or FORCE_UPDATING, then DONE.
     * A request failure returns to UNDO and a download failure to WAIT_DOWNLOAD.
     */
    public enum ClientUpdateState {
        UNDO,
        REQUESTING,
        WAIT_DOWNLOAD,
        UPDATING,
        FORCE_UPDATING,
        DONE
    }

    private ClientUpdateController(Context context) {
        this.mUpdateState = ClientUpdateState.UNDO;
        this.mHandler = new Handler();
        this.mContext = context;
    }

    /**
     * Clears the global flag and wakes one waiting controller. That controller's thread then posts
     * a retry, which checks the flag again before claiming it.
     */
    private void notifyNextTask() {
        synchronized (sUpdateLock) {
            sUpdateSign = false;
            sUpdateLock.notify();
        }
    }

    /**
     * Starts a full download pass, always from file 0, so a retry after a failure downloads every
     * file again. onStart fires even when this controller must first wait for another one.
     */
    private void requestDownload() {
        if (!this.mIsCanceled) {
            if (this.mDownloadCallback == null) {
                throw new UnsupportedOperationException("需要先设置下载进度回调");
            }
            this.mUpdateState = this.mUpdateItem.mIsForceUpdate ? ClientUpdateState.FORCE_UPDATING : ClientUpdateState.UPDATING;
            this.mDownloadCallback.onStart();
            if (sUpdateSign) {
                // Another download is running; wait until it finishes, then retry on the handler thread
                new Thread() {
                    public void run() {
                        synchronized (ClientUpdateController.sUpdateLock) {
                            try {
                                // Loops because a waiter may wake after another controller has
                                // already set the flag again. An interrupt ends the wait early,
                                // and the retry is posted anyway.
                                while (ClientUpdateController.sUpdateSign) {
                                    ClientUpdateController.sUpdateLock.wait();
                                }
                            } catch (InterruptedException e) {
                            }
                        }
                        ClientUpdateController.this.mHandler.post(new RetryDownloadRunnable());
                    }
                }.start();
                return;
            }
            // Claims the global slot, which only notifyNextTask() releases: on finish, on failure
            // or from stop().
            sUpdateSign = true;
            requestDownload(0, false);
        }
    }

    private void requestDownload(int position, boolean isBackup) {
        if (!this.mIsCanceled) {
            // Reaching the list size means every file succeeded; an empty list finishes at once.
            if (position == this.mUpdateItem.mUpdateFiles.size()) {
                this.mDownloadCallback.onFinish();
                this.mUpdateState = ClientUpdateState.DONE;
                notifyNextTask();
                return;
            }
            Pair pair = (Pair) this.mUpdateItem.mUpdateFiles.get(position);
            // For a backup attempt, the pair's own file is the key into the backup map.
            File file = isBackup ? (File) this.mUpdateItem.mBackupUpdateFiles.get(pair.second) : (File) pair.second;
            try {
                // Each attempt starts from an empty file. An old copy is deleted, or missing
                // parent directories are created, before the file is created anew, and the handler
                // then appends to it.
                if (file.exists()) {
                    file.delete();
                } else {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
                AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(this.mContext.getApplicationContext());
                // The same file serves both as the write target and as the key
                // DownloadResponseHandler uses for the backup lookup.
                this.mRequestHandle = asyncHttpRequest.get((String) pair.first, new DownloadResponseHandler(file, true, asyncHttpRequest, position, isBackup, file));
            } catch (IOException e) {
                // Errors while preparing the file are reported as code 5 and end the pass the same
                // way a failed download does.
                this.mDownloadCallback.onFailed(position, 5);
                this.mUpdateState = ClientUpdateState.WAIT_DOWNLOAD;
                notifyNextTask();
                LogUtil.w(TAG, e);
            }
        }
    }

    /**
     * A cancelled controller sends nothing; otherwise a missing request part throws.
     */
    private void requestUpdate() {
        if (this.mIsCanceled) {
            return;
        }
        if (this.mHasSetRequest) {
            this.mUpdateState = ClientUpdateState.REQUESTING;
            this.mRequest.setResponseHandler(new UpdateResponseHandler());
            this.mRequestHandle = this.mRequest.commit();
            return;
        }
        throw new UnsupportedOperationException("需要先设置请求部分参数");
    }

    public ClientUpdateState getUpdateState() {
        return this.mUpdateState;
    }

    /**
     * Acts only in UNDO, where it re-sends the request, and in WAIT_DOWNLOAD, where it starts
     * downloading. Calls while requesting, while downloading or after DONE are ignored.
     */
    public void nextStep() {
        if (this.mUpdateState == ClientUpdateState.UNDO) {
            requestUpdate();
        } else if (this.mUpdateState == ClientUpdateState.WAIT_DOWNLOAD) {
            requestDownload();
        }
    }

    /**
     * Cancels the active request, blocks every later step and releases the global download slot,
     * even if this controller was not downloading.
     */
    public void stop() {
        if (this.mRequestHandle != null) {
            this.mRequestHandle.cancel();
        }
        this.mIsCanceled = true;
        notifyNextTask();
    }
}
