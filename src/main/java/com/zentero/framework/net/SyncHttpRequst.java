/*
 * Runs HTTP requests on the calling thread. Through getResult, each request's makeRequest result
 * is wrapped in a RequestResultWrapper. The Builder gathers the method, URL, headers, parameters
 * and handler it inherits. commit then routes the request to this client's post or get.
 */
package com.zentero.framework.net;

import android.content.Context;

import com.zentero.framework.LogUtil;

import org.apache.http.Header;

public class SyncHttpRequst extends BaseHttpRequest<SyncHttpRequst.RequestResultWrapper>
{
  public static final class Builder extends BaseHttpRequest.Builder
  {

    private SyncHttpRequst mRequestClient;

    public Builder(Context context)
    {
      // Creates a new client for each builder, with no connection timeout set here.
      this(context, new SyncHttpRequst(context));
    }

    public Builder(Context context, SyncHttpRequst syncHttpRequest)
    {
      super(context);
      mRequestClient = syncHttpRequest;
    }

    /**
     * Returns whatever the client's post or get produces; any method other than POST or GET
     * returns null.
     */
    public RequestResultWrapper commit()
    {
      if (mMethod == BaseHttpRequest.HttpMethod.POST)
        return mRequestClient.post(mUrl, mHeaders, mParams, mResponseHandler);
      if (mMethod == BaseHttpRequest.HttpMethod.GET)
        return mRequestClient.get(mUrl, mHeaders, mParams, mResponseHandler);
      return null;
    }
  }

  public static class RequestResultWrapper
  {

    private int mResultCode;
    private Header[] mResponseHeaders;
    private Object mResult;

    RequestResultWrapper(PPHttpRequest.RequestResult rr)
    {
      // A null result, as produced by getEmptyResult, gives code 5 with null headers and a null
      // value.
      if (rr == null)
        mResultCode = 5;
      else
        try
        {
          mResultCode = rr.mResultCode;
          mResponseHeaders = rr.mResponseHeaders;
          mResult = rr.mResult;
        } catch (ClassCastException e)
        {
          LogUtil.e(TAG, "SyncHttpRequest classcastfailed", e);
          // If a ClassCastException is thrown while copying, the code becomes 9 and the value
          // null; headers copied before the exception stay set.
          mResultCode = 9;
          mResult = null;
        }
    }

    public int code()
    {
      return mResultCode;
    }

    public Header[] getResponseHeaders()
    {
      return mResponseHeaders;
    }

    public Object value()
    {
      return mResult;
    }
  }

  private static final String TAG = "SyncHttpRequst";

  public SyncHttpRequst(Context context)
  {
    super(context);
  }

  public SyncHttpRequst(Context context, int connectionTimeout)
  {
    super(context);
    setConnectTimeout(connectionTimeout);
  }

  /**
   * Always has code 5, with no headers and no value.
   */
  RequestResultWrapper getEmptyResult()
  {
    return new RequestResultWrapper(null);
  }

  /**
   * The responseHandler argument is not used here; the request runs to completion on the caller's
   * thread.
   */
  RequestResultWrapper getResult(PPHttpRequest request, BaseResponseHandler responseHandler)
  {
    LogUtil.d(TAG, "making sync request");
    return new RequestResultWrapper(request.makeRequest());
  }
}
