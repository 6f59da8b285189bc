/*
 * Decides, for one HTTP request at a time, whether a failed attempt should be retried and which
 * numeric error code describes the failure. Three static tables are shared by every instance: a
 * whitelist and a blacklist of exception classes, and a class-to-code map. The static add methods
 * change these tables for all instances at once. Each instance keeps its own retry counter.
 * retryRequest checks and advances that counter and sleeps before each retry it allows. reset must
 * be called before a new request so that earlier attempts are not counted.
 */
package com.zentero.framework.net;

import android.os.SystemClock;

import com.zentero.framework.LogUtil;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.NoHttpResponseException;

public class RequestExceptionManager
{
    private static final String TAG = "RequestExceptionManager";

    /**
     * Matched with isInstance, so subclasses of a listed class also match; a ConnectException, for
     * example, is retried because it extends SocketException.
     */
    private static HashSet sExceptionWhitelist;

    private static HashSet sExceptionBlacklist;

    /**
     * Looked up by exact class, not with isInstance. A subclass with no entry of its own, such as
     * ConnectException, therefore gets the fallback code 5 even though the whitelist lets it
     * retry.
     */
    private static HashMap sExceptionErrorCodeMap;

    /**
     * mMaxRetries and mRetrySleepTime are fixed at construction; mCurrentRetries counts the
     * retries granted since the last reset.
     */
    private int mCurrentRetries, mMaxRetries, mRetrySleepTime;

    static
    {
        sExceptionWhitelist = new HashSet();
        sExceptionBlacklist = new HashSet();
        sExceptionErrorCodeMap = new HashMap();

        sExceptionWhitelist.add(NoHttpResponseException.class);
        sExceptionWhitelist.add(UnknownHostException.class);
        sExceptionWhitelist.add(SocketTimeoutException.class);
        sExceptionWhitelist.add(SocketException.class);

        sExceptionBlacklist.add(InterruptedException.class);
        sExceptionBlacklist.add(SSLHandshakeException.class);
        sExceptionBlacklist.add(SSLKeyException.class);
        sExceptionBlacklist.add(SSLPeerUnverifiedException.class);
        sExceptionBlacklist.add(SSLProtocolException.class);
        sExceptionBlacklist.add(SSLException.class);
        sExceptionBlacklist.add(NullPointerException.class);

        sExceptionErrorCodeMap.put(SSLException.class, 6);
        sExceptionErrorCodeMap.put(SocketTimeoutException.class,
                3);
        sExceptionErrorCodeMap.put(SocketException.class,
                2);
        sExceptionErrorCodeMap.put(NoHttpResponseException.class,
                8);
        sExceptionErrorCodeMap.put(SSLHandshakeException.class,
                6);
        sExceptionErrorCodeMap
                .put(SSLKeyException.class, 6);
        sExceptionErrorCodeMap.put(SSLPeerUnverifiedException.class,
                6);
        sExceptionErrorCodeMap.put(SSLProtocolException.class,
                6);
        sExceptionErrorCodeMap.put(SSLException.class, 6);
        sExceptionErrorCodeMap.put(InterruptedException.class,
                -1);
        sExceptionErrorCodeMap.put(IOException.class, 2);
        sExceptionErrorCodeMap.put(NullPointerException.class,
                4);
        sExceptionErrorCodeMap.put(Exception.class, 5);
    }

    RequestExceptionManager(int mMaxRetries, int mRetrySleepTime)
    {
        this.mMaxRetries = mMaxRetries;
        this.mRetrySleepTime = mRetrySleepTime;
    }

    public static void addBlackList(Class cls)
    {
        sExceptionBlacklist.add(cls);
    }

    public static void addErrorCodeMap(Class cls, int errorCode)
    {
        sExceptionErrorCodeMap.put(cls, errorCode);
    }

    public static void addWhiteList(Class cls)
    {
        sExceptionWhitelist.add(cls);
    }

    /**
     * Scans the set in order and stops at the first class that is the exception's class or one of
     * its supertypes; an empty set gives false.
     */
    private boolean isInList(HashSet list, Throwable exc)
    {
        Iterator iterator = list.iterator();
        boolean flag = false;
        do
        {
            if (!iterator.hasNext())
                break;
            Class class1 = (Class) iterator.next();
            if (class1.isInstance(exc))
            {
                flag = true;
                break;
            }
        } while (true);
        return flag;
    }

    void reset()
    {
        mCurrentRetries = 0;
    }

    RetryAnalyse retryRequest(Exception exception)
    {
        RetryAnalyse analyse = new RetryAnalyse();
        // The limit is checked first, so no exception is retried once the count reaches the
        // maximum. With mMaxRetries 3, calls at counts 0, 1 and 2 allow a retry and the fourth
        // call refuses; with 0, no call allows one. Only a whitelist match gives true, so a
        // blacklisted exception and one in neither list both end without a retry.
        if (mCurrentRetries >= mMaxRetries)
            analyse.mRetry = false;
        else if (isInList(sExceptionWhitelist, exception))
            analyse.mRetry = true;
        else if (isInList(sExceptionBlacklist, exception))
            analyse.mRetry = false;
        else
            analyse.mRetry = false;
        if (analyse.mRetry)
        {
            LogUtil.w(TAG, exception);
            // Takes milliseconds and blocks the calling thread, so the delay happens inside this
            // call, before the caller tries again.
            SystemClock.sleep(mRetrySleepTime);
            mCurrentRetries++;
            // Reports the number of the retry just granted, starting at 1; it stays 0 when no
            // retry is granted.
            analyse.mRetryTimes = mCurrentRetries;
        } else
        {
            LogUtil.e(TAG, "httprequest exception stop retry "
                    + exception.getClass().getSimpleName(), exception);
        }
        // The code is computed whether or not a retry is granted; unmapped classes fall back to 5,
        // the same value as the Exception entry.
        Integer integer = (Integer) sExceptionErrorCodeMap.get(exception
                .getClass());
        if (integer == null)
            integer = Integer.valueOf(5);
        analyse.mErrorCode = integer.intValue();
        return analyse;
    }

    static class RetryAnalyse
    {
        int mErrorCode;

        boolean mRetry;

        int mRetryTimes;
    }
}
