package com.zentero.framework.net.handler;

import com.zentero.framework.net.BaseResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Handler responsible for handling binary data type responses.
 *
 * @see com.zentero.framework.net.BaseResponseHandler
 */
public class BinaryDataResponseHandler extends BaseResponseHandler {

	@Override
	public byte[] processResponse(final Header[] headers, HttpEntity entity) {
		// The whole body is read here on the calling thread; the success message then delivers it.
		return getEntityByteArray(entity);
	}

	@Override
	public void onSuccess(Header[] headers, Object responseBody) {
		// Bridges the generic callback to the typed one; a body that is not a byte[] throws
		// ClassCastException here.
		onSuccess(headers, (byte[])responseBody);
	}

	@Override
	public void onFailed(int errorCode) {
		// does nothing by default
	}

	/**
	 * response body callback, called when successfully
	 *  get a 200 HTTP response
	 * @param headers network response header
	 * @param binaryData response
	 */
	public void onSuccess(Header[] headers, byte[] binaryData) {
		// does nothing by default
	}

}
