/*
 * Builds a multipart/form-data request body and streams it to an output stream while reporting
 * upload progress. Text and stream parameters are encoded at once into an in-memory buffer, while
 * file parameters are kept as FileParam records and read from disk only when writeTo runs. writeTo
 * emits the buffer first, then each file part in the order added, then the closing boundary, so
 * buffered parts precede file parts whatever order the addParam calls came in. getContentLength
 * and writeTo follow the same sizing rules, and each write step adds its byte count to the
 * progress sent to the handler.
 */
package com.zentero.framework.net;

import com.zentero.framework.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

class HttpMultipartEntity implements HttpEntity {
	static final String APPLICATION_OCTET_STREAM = "application/octet-stream";
	private static final String TAG = "HttpMultipartEntity";

	private static final byte[] CR_LF = ("\r\n").getBytes();
	private static final byte[] TRANSFER_ENCODING_8BIT = (
			"Content-Transfer-Encoding: 8bit\r\n").getBytes();

	/**
	 * Expected total and bytes written so far for the current writeTo pass; writeTo resets both at
	 * the start of every pass.
	 */
	private int mContentSize;
	private int mWrittenSize;

	private ByteArrayOutputStream mParamsBufferStream = new ByteArrayOutputStream();
	private List mFileParams = new ArrayList();
	private String mBoundary = UUID.randomUUID().toString();
	private byte[] mBoundarySplit = ("--" + mBoundary + "\r\n").getBytes();
	private byte[] mBoundaryEnd = ("--" + mBoundary + "--\r\n").getBytes();

	private IResponseHandle mProgressHandler;

	HttpMultipartEntity(IResponseHandle progressHandler) {
		mProgressHandler = progressHandler;
	}

	private byte[] createContentDisposition(String name) {
		return ("Content-Disposition: form-data; name=\"" + name + "\"\r\n")
				.getBytes();
	}

	private byte[] createContentDisposition(String name, String filename) {
		return ("Content-Disposition: form-data; name=\"" + name
				+ "\"; filename=\"" + filename + "\"\r\n").getBytes();
	}

	private byte[] createContentType(String contentType) {
		return ("Content-Type: " + contentType + "\r\n").getBytes();
	}

	/**
	 * Reports the running count against mContentSize; with BaseResponseHandler the report is
	 * dropped unless the total is positive and at least a second has passed since the last one.
	 */
	private void updateProgress(int count) {
		mWrittenSize += count;
		if (mProgressHandler != null) {
			mProgressHandler.sendRequestProgressMessage(mWrittenSize,
					mContentSize);
		}
	}

	void addParam(String paramName, File file, String fileName, String mime) {
		mFileParams.add(new FileParam(paramName, file, fileName, mime));
	}

	void addParam(String paramName, String value) {
		addParam(paramName, value, "text/plain; charset=UTF-8");
	}

	/**
	 * Copies the whole stream into memory now, so its size counts in getContentLength; the stream
	 * is closed in the finally block even when reading fails, and an IOException is rethrown
	 * unchecked.
	 */
	void addParam(String paramName, String fileName, InputStream fin,
			String type) {
		try {
			mParamsBufferStream.write(mBoundarySplit);
			mParamsBufferStream.write(createContentDisposition(paramName,
					fileName));
			mParamsBufferStream.write(createContentType(type));
			mParamsBufferStream.write(TRANSFER_ENCODING_8BIT);
			mParamsBufferStream.write(CR_LF);

			byte[] tmp = new byte[4096];
			int l = 0;
			while ((l = fin.read(tmp)) != -1) {
				mParamsBufferStream.write(tmp, 0, l);
			}
			mParamsBufferStream.write(CR_LF);
			mParamsBufferStream.flush();
		} catch (IOException e) {
			throw sneakyThrow(e);
		} finally {
			try {
				fin.close();
			} catch (IOException e) {
				LogUtil.w(TAG, "Cannot close input stream", e);
			}
		}
	}

	/**
	 * Unlike the stream variant, an IOException here is only logged, and the part may be left half
	 * written in the buffer.
	 */
	void addParam(String paramName, String value, String type) {
		try {
			mParamsBufferStream.write(mBoundarySplit);
			mParamsBufferStream.write(createContentDisposition(paramName));
			mParamsBufferStream.write(createContentType(type));
			mParamsBufferStream.write(CR_LF);
			mParamsBufferStream.write(value.getBytes());
			mParamsBufferStream.write(CR_LF);
		} catch (IOException e) {
			LogUtil.e(TAG, "addParam to RequestParamBufferStream exception", e);
		}
	}

	public void consumeContent() {
	}

	public InputStream getContent() {
		return new ByteArrayInputStream(toString().getBytes());
	}

	public Header getContentEncoding() {
		return null;
	}

	/**
	 * Must match what writeTo emits. Example: a 200-byte buffer plus one 1000-byte file whose
	 * header is 150 bytes gives 200 + (150 + 1000 + 2) + 42 = 1394. A negative file length makes
	 * the whole result -1.
	 */
	public long getContentLength() {
		long contentLen = mParamsBufferStream.size();
		for (Object obj : mFileParams) {
			FileParam fm = (FileParam) obj;
			long fmLen = fm.getTotalLength();
			if (fmLen < 0) {
				LogUtil.e(TAG, "get FileParam length failed.");
				return -1;
			}
			contentLen += fmLen;
		}
		contentLen += mBoundaryEnd.length;
		return contentLen;
	}

	public Header getContentType() {
		return new BasicHeader("Content-Type",
				"multipart/form-data; boundary=" + mBoundary);
	}

	public boolean isChunked() {
		return false;
	}

	public boolean isRepeatable() {
		return true;
	}

	public boolean isStreaming() {
		return false;
	}

	public void writeTo(OutputStream outStream) {
		try {
			mWrittenSize = 0;
			// A -1 length stays -1 here, which keeps BaseResponseHandler from posting any progress
			// for this pass.
			mContentSize = (int) getContentLength();
			mParamsBufferStream.writeTo(outStream);
			updateProgress(mParamsBufferStream.size());
			for (Object obj : mFileParams) {
				FileParam fm = (FileParam) obj;
				fm.writeTo(outStream);
			}
			outStream.write(mBoundaryEnd);
			updateProgress(mBoundaryEnd.length);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/** rethrows a checked exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Inner class so its header reuses the outer boundary and header helpers, and its writes feed
	 * the outer progress counter.
	 */
	private class FileParam {
		private File mFile;
		private byte[] mHeader;

		public FileParam(String fieldName, File file, String fileName,
				String mime) {
			mHeader = createHeader(fieldName, fileName, mime);
			this.mFile = file;
		}

		private byte[] createHeader(String fieldName, String fileName,
				String mime) {
			ByteArrayOutputStream tmpout = new ByteArrayOutputStream();
			try {
				tmpout.write(mBoundarySplit);
				tmpout.write(createContentDisposition(fieldName, fileName));
				tmpout.write(createContentType(mime));
				tmpout.write(TRANSFER_ENCODING_8BIT);
				tmpout.write(CR_LF);
			} catch (IOException e) {
				LogUtil.e(TAG,
						"FileParam createHeader to RequestParamBufferStream exception",
						e);
			}
			return tmpout.toByteArray();
		}

		/**
		 * Counts the same three pieces writeTo writes: header, file bytes and the trailing CRLF.
		 */
		public long getTotalLength() {
			return CR_LF.length + mFile.length() + mHeader.length;
		}

		public void writeTo(OutputStream outStream) throws IOException {
			outStream.write(mHeader);
			updateProgress(mHeader.length);
			// The file is opened anew on each call, so every writeTo pass reads it from the start.
			FileInputStream in = new FileInputStream(mFile);
			try {
				byte[] tmp = new byte[4096];
				int count = 0;
				while ((count = in.read(tmp)) != -1) {
					outStream.write(tmp, 0, count);
					updateProgress(count);
				}
				outStream.write(CR_LF);
				updateProgress(CR_LF.length);
				outStream.flush();
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					LogUtil.w(TAG, "Cannot close input stream", e);
				}
			}
		}
	}
}
