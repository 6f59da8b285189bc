package com.zentero.framework.net.handler;

import android.os.Environment;

import com.zentero.framework.LogUtil;
import com.zentero.framework.net.BaseHttpRequest;
import com.zentero.framework.net.BaseResponseHandler;
import com.zentero.framework.net.RequestExceptionManager;
import com.zentero.framework.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Handler responsible for handling file data type responses.
 * Downloading always go into a temp file first, and rename to be the target one when downloading completed successfully.
 * 
 * @see com.zentero.framework.net.BaseResponseHandler
 */
public class FileResponseHandler extends BaseResponseHandler {

    private static final String TMP = ".tmp";

    private static final String TAG = "FileResponseHandler";

    static {
        // Registers both exceptions with the manager and maps them to error codes 10 and 5, once
        // per class load.
        RequestExceptionManager.addBlackList(SpaceNotEnoughException.class);
        RequestExceptionManager.addBlackList(RemoteFileChangedException.class);
        RequestExceptionManager.addErrorCodeMap(SpaceNotEnoughException.class, 10);
        RequestExceptionManager.addErrorCodeMap(RemoteFileChangedException.class, 5);
    }
    /**
     * flag about appending instead of override
     */
    private boolean mAppend;
    /**
     * temp file, renamed to the target file when the download succeeds
     */
    private File mTempFile;

    /**
     * constructor. Does download not continuously and just override.
     * @param targetFile target file to download into
     * @throws IOException when has some error about the target file
     */
    public FileResponseHandler(File targetFile) throws IOException {
        this(targetFile, false, null);
    }

    /**
     * constructor
     * @param targetFile target file to downloading into
     * @param isAppend flag about appending instead of override
     * @param req request whose range is set when resuming a download
     * @throws IOException when has some error about the target file
     */
    public FileResponseHandler(File targetFile, boolean isAppend, BaseHttpRequest req) throws IOException {
        // An external target with no SD card fails before any file is created or deleted.
        if (isExternalFile(targetFile.getAbsolutePath()) && !Utils.hasSDCard()) {
            throw new NoSdcardException();
        } else {

            if (!targetFile.getParentFile().exists()) {
                targetFile.getParentFile().mkdirs();
            }
            // An existing target is deleted up front, so a failed download leaves no old copy
            // behind.
            if (targetFile.exists()) {
                targetFile.delete();
            }

            // The end of processResponse strips exactly TMP.length() characters to get back to the
            // target path, so both must use this suffix.
            File tmpFile = new File(targetFile.getAbsolutePath() + TMP);

            // init temp file
            if (isAppend && tmpFile.exists() && tmpFile.length()>=4) { // if it can be appending
                RandomAccessFile raf = new RandomAccessFile(tmpFile, "rw");
                // Example: total 1000, interrupted at 600. The file is 1004 bytes, the last four
                // hold 600, and the range starts at 600.
                raf.seek(raf.length()-4);
                req.setRange(raf.readInt());
                raf.close();
            } else { // if can not be appending or can not be continuous
                // mAppend still follows isAppend here, even though the temp file starts empty.
                tmpFile.delete();
                tmpFile.createNewFile();
            }

            // From here on the handler works on the temp file, not the target.
            this.mTempFile = tmpFile;
            this.mAppend = isAppend;
        }
    }

    /**
     * get the size of whole file
     * @param headers network response header
     * @return size of the whole file
     */
    private int getContentLength(Header headers[]) {
        try {
            for (Header header : headers) {
                // Content-Range is read before Content-Length, because on a partial response
                // Content-Length counts only the slice. "bytes 600-999/1000" gives 1000. A
                // non-numeric total gives -1.
                if (header.getName().toLowerCase(Locale.US).contains("content-range")) {
                    String string = header.getValue();
                    return Integer.valueOf(string.substring(string.indexOf('/') + 1, string.length()));
                }
            }
            for (Header header : headers) {
                if (header.getName().toLowerCase(Locale.US).contains("content-length")) {
                    return Integer.valueOf(header.getValue());
                }
            }
        } catch (Exception e) {
            LogUtil.d( TAG, "number format error");
        }
        // -1 means the size is unknown, and processResponse treats that as chunked.
        return -1;
    }

    /**
     * get the position to start downloading
     * @param headers network response header
     * @return start offset of this downloading file
     */
    private int getContentStart(Header headers[]) {
        try {
            for (Header header : headers) {
                if (header.getName().toLowerCase(Locale.US).contains("content-range")) {
                    String string = header.getValue();
                    // "bytes 600-999/1000" gives 600. With no Content-Range header the result is
                    // 0.
                    return Integer.valueOf(string.substring(string.indexOf(' ') + 1, string.indexOf('-')));
                }
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "number format error");
        }
        return 0;
    }

    /**
     * Is the param a file path on the external space 
     * @param pathname absolute file path
     */
    private boolean isExternalFile(String pathname){
        return pathname.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * Is the param a file path on the internal space 
     * @param pathname absolute file path
     */
    private boolean isInternalFile(String pathname){
        // Only paths under this prefix get the internal space check.
        return pathname.startsWith("/data/data");
    }

    /**
     * just for appending only (or all the download)
     * @return true : delete file successfully
     */
    public boolean deleteFile(){
        if (mTempFile!=null && mTempFile.exists()) {
            // Deletes the temp file, never the renamed target.
            return mTempFile.delete();
        } else {
            return false;
        }
    }

    /**
     * Get the temp file being downloaded into, or null when it does not exist.
     */
    public File getFile(){
        return (mTempFile!=null && mTempFile.exists())? mTempFile : null;
    }

    @Override
    public void onSuccess(Header[] headers, Object responseBody) {
        onSuccess(headers, (File)responseBody);
    }

    @Override
    public void onFailed(int errorCode) {
        // does nothing by default
    }

    @Override
    public File processResponse(Header[] headers, HttpEntity entity) {
        InputStream instream = null;
        try {
            if (null != (instream = entity.getContent())) {
                RandomAccessFile raf = new RandomAccessFile(mTempFile, "rw");
                boolean success = false;
                try {
                    int total = getContentLength(headers);
                    // An unknown length leaves no fixed offset for the trailer, so resuming is
                    // turned off.
                    boolean isChunk = total == -1;
                    boolean isNew = mTempFile.length()==0;

                    if (isChunk) {  // if chunked, then can not be continuous
                        this.mAppend = false;
                    }

                    // firstly check the validity of the local file when appending (or continuous download). Should be checked just before downloading starts 
                    if (!isNew && mAppend && mTempFile.length()-4 != total) {
                        mTempFile.delete();
                        throw new RemoteFileChangedException();
                    }
                    // Then check the availability of space before create the target file
                    if (isNew && !isChunk && isExternalFile(mTempFile.getAbsolutePath()) && Utils.getAvailableExternalSize()<total) {
                        mTempFile.delete();
                        throw new SpaceNotEnoughException("external space not enough. request for "+total+" bytes , current available size is "+Utils.getAvailableExternalSize());
                    }
                    if (isNew && !isChunk && isInternalFile(mTempFile.getAbsolutePath()) && Utils.getAvailableInternalSize()<total) {
                        mTempFile.delete();
                        throw new SpaceNotEnoughException("internal space not enough. request for "+total+" bytes , current available size is "+Utils.getAvailableInternalSize());
                    }

                    // all things ok, will ensure the file size (plus 4 bytes for the resume offset)
                    if (isNew && !isChunk) {
                        // Preallocating total+4 puts the trailer slot at offset total, so total
                        // 1000 gives a 1004-byte file.
                        raf.setLength(total+4L);
                    }
                    if (mAppend) {
                        raf.seek(getContentStart(headers));
                    }

                    byte[] tmp = new byte[1024];
                    // contentRead is an absolute offset, so progress and the saved offset include
                    // bytes from earlier attempts.
                    int contentRead = getContentStart(headers);
                    int len = -1;
                    while ((len = instream.read(tmp)) != -1) {
                        contentRead += len;
                        raf.write(tmp, 0, len);
                        // report download progress
                        sendResponseProgressMessage(contentRead, total);

                        // Interruption is checked only after a read returns, so a read that is
                        // blocking is not cut short.
                        if (Thread.currentThread().isInterrupted()) {
                            if (!mAppend) {
                                deleteFile();// delete downloaded file when download is interrupted and not in appending mode
                            } else {
                                // Writes the absolute offset into the trailer slot that the
                                // constructor reads on resume.
                                raf.seek(total);
                                raf.writeInt(contentRead);
                            }
                            break;
                        }
                    }

                    // check success state
                    success = !Thread.currentThread().isInterrupted() && (isChunk || (!isChunk && contentRead==total));
                    // drop the trailing resume offset
                    if (success && !isChunk) {
                        // Cutting off the trailer leaves exactly the body bytes.
                        raf.setLength(total);
                    }
                } finally {
                    raf.close();
                    instream.close();

                    if (success) {
                        // downloading successful, so rename the temp file to be target file
                        String tmpFileName = mTempFile.getAbsolutePath();
                        // Strips the ".tmp" suffix to rebuild the target path.
                        String targetName = tmpFileName.substring(0,tmpFileName.length()-TMP.length());
                        File target = new File(targetName);
                        mTempFile.renameTo(target);
                        return target;
                    }
                }
            } else {
                // A null content stream returns the temp file without writing anything.
                return mTempFile;
            }
        }  catch (Throwable tr) {
            // Any throwable, checked IOExceptions included, propagates unchanged even though the
            // method declares none.
            throw FileResponseHandler.<RuntimeException>sneakyThrow(tr);
        }
        // Reached when the download did not succeed (the temp file may be partial or already
        // deleted): no result, so the request fails.
        return null;
    }

    /**
     * Rethrows any throwable, checked ones included, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast is erased at runtime, so the original throwable escapes. The return type only
        // lets callers write "throw".
        throw (T) throwable;
    }

    /**
     * response body callback, called when successfully
     *  get a 200 HTTP response
     * @param headers network response header
     * @param file target file returned
     */
    public void onSuccess(Header[] headers, File file) {
        // does nothing by default
    }

    /**
     * Indicates source space not enough to hold the file user download.
     */
    private static class SpaceNotEnoughException extends IOException {

        private static final long serialVersionUID = 8003819574154303043L;

        public SpaceNotEnoughException(String message) {
            super(message);
        }

    }

    /**
     * Indicates remote file on the server changed. We should delete the local file 
     *  because it can not be the same as the remote one if changed.
     */
    private static class RemoteFileChangedException extends IOException {

        private static final long serialVersionUID = -625128459854923234L;

    }

    /**
     * Indicates the phone has no external storage so it would not allowed for runtime to download into it.
     */
    public static class NoSdcardException extends IOException {

        private static final long serialVersionUID = 4500387650301028238L;

    }

}
