/*
 * Collects the parameters of an HTTP request in three insertion-ordered maps keyed by name: plain
 * text values, input streams and files. The add overloads fill these maps, and remove clears a key
 * from all three. getParamEntity turns the contents into a request body: a URL-encoded form when
 * only text values exist, and a multipart body as soon as any stream or file is present.
 * getParamString and toString render the parameters as strings; getParamString covers only the
 * text values.
 */
package com.zentero.framework.net;

import android.text.TextUtils;

import com.zentero.framework.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public final class RequestParams
{
    /**
     * Pairs a stream with the part name sent for it; a null or empty content type becomes
     * application/octet-stream.
     */
    private static class StreamWrapper
    {
        InputStream mInputStream;
        String mContentType;
        String mName;

        StreamWrapper(InputStream is, String fileName, String contentType)
        {
            mInputStream = is;
            mName = fileName;
            if (TextUtils.isEmpty(contentType)){
              mContentType = HttpMultipartEntity.APPLICATION_OCTET_STREAM;
            }else {
              mContentType = contentType;
            }
        }
    }
    
    /**
     * Same defaulting as StreamWrapper; the name defaults to the file's own name in add.
     */
    private static class FileWrapper
    {
        File mFile;
        
        String mName;
        
        String mContentType;
        
        FileWrapper(File f, String fileName, String contentType)
        {
            mFile = f;
            mName = fileName;
            if (TextUtils.isEmpty(contentType)){
              mContentType = HttpMultipartEntity.APPLICATION_OCTET_STREAM;
            }else {
              mContentType = contentType;
            }
        }
    }

    private static final String TAG = "RequestParams";

    /**
     * Used both for the form entity and for getParamString; setContentEncoding ignores null or
     * empty values.
     */
    private String mContentEncoding = "UTF-8";

    /**
     * LinkedHashMap keeps first-insertion order; adding an existing key again replaces the value
     * but keeps its original position. A key can sit in more than one of these maps at the same
     * time.
     */
    private LinkedHashMap mStringParams;

    private LinkedHashMap mStreamParams;
    
    private LinkedHashMap mFileParams;

    public RequestParams()
    {
        init();
    }

    /**
     * Unlike add, this puts the pair directly, so a null value or an empty key is kept. A
     * two-string call resolves to this constructor rather than the varargs one.
     */
    public RequestParams(String key, String value)
    {
        init();
        mStringParams.put(key, value);
    }

    // 以map初始化RequestParams
    @SuppressWarnings("rawtypes")
    public RequestParams(Map params)
    {
        // Each key and value is cast to String, so a non-String value throws ClassCastException,
        // and a null value makes add throw IllegalArgumentException.
        init();
        if (params != null)
        {
            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry) iter.next();
                add((String) entry.getKey(), (String) entry.getValue());
            }
        }
    }

    public RequestParams(final String... keysAndValues)
    {
        init();
        int len = keysAndValues.length;
        // An odd count throws before anything is added; ("a", "1", "b") has length 3 and fails,
        // while ("a", "1", "b", "2") adds a=1 and b=2.
        if (len % 2 != 0)
        {
            throw new IllegalArgumentException("Supplied arguments must be even");
        }
        for (int i = 0; i < len; i += 2)
        {
            add(keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    /**
     * Returns null, after logging, if mContentEncoding is not a supported charset; that null
     * reaches getParamEntity's caller.
     */
    private HttpEntity createFormEntity()
    {
        UrlEncodedFormEntity formEntity = null;
        try
        {
            formEntity = new UrlEncodedFormEntity(getFormParamsList(),
                    mContentEncoding);
        } catch (UnsupportedEncodingException e)
        {
            LogUtil.w(TAG, "createFormEntity failed", e);
        }
        return formEntity;
    }

    /**
     * @return 将所有参数组合成一个请求的Entity
     */
    private HttpEntity createMultipartEntity(IResponseHandle rsHandler)
    {
        // Parts are added in a fixed order: all text values, then streams, then files, each group
        // in insertion order.
        HttpMultipartEntity entity = new HttpMultipartEntity(rsHandler);
        Iterator iter;
        iter = mStringParams.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            entity.addParam((String) entry.getKey(), (String) entry.getValue());
        }
        iter = mStreamParams.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            StreamWrapper sw = (StreamWrapper) entry.getValue();
            if (sw.mInputStream != null)
            {
                entity.addParam((String) entry.getKey(), sw.mName, sw.mInputStream,
                        sw.mContentType);
            }
        }
        iter = mFileParams.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            FileWrapper fw = (FileWrapper) entry.getValue();
            entity.addParam((String) entry.getKey(), fw.mFile, fw.mName, fw.mContentType);
        }
        return entity;
    }
    
    /**
     * Only text values are included, and each pair, including its value, is written to the debug
     * log.
     */
    private List getFormParamsList()
    {
        List lparams = new LinkedList();
        Iterator iter = mStringParams.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            LogUtil.d(TAG, (String) entry.getKey() + " = " + (String) entry.getValue());
            lparams.add(new BasicNameValuePair((String) entry.getKey(),
                    (String) entry.getValue()));
        }
        return lparams;
    }

    /**
     * Every constructor calls this before it stores anything, since the maps start out null.
     */
    private void init()
    {
        mStringParams = new LinkedHashMap();
        mStreamParams = new LinkedHashMap();
        mFileParams = new LinkedHashMap();
    }

    public void add(String key, File file) throws FileNotFoundException
    {
        add(key, file, null);
    }

    public void add(String key, File file, String filename) throws FileNotFoundException
    {
        add(key, file, filename, null);
    }

    public void add(String key, File file, String filename, String contentType)
            throws FileNotFoundException
    {
        // Throws for a null or missing file even when the key is empty; after that check an empty
        // key is ignored silently.
        if (file == null || !file.exists())
        {
            throw new FileNotFoundException();
        }
        if (TextUtils.isEmpty(filename))
        {
            // For example, add("avatar", new File("/x/a.png")) sends the name "a.png" with type
            // application/octet-stream.
            filename = file.getName();
        }
        if (!TextUtils.isEmpty(key))
        {
            mFileParams
                    .put(key, new FileWrapper(file, filename, contentType));
        }
    }

    public void add(String key, InputStream stream)
    {
        add(key, stream, null);
    }

    public void add(String key, InputStream stream, String name)
    {
        add(key, stream, name, null);
    }

    public void add(String key, InputStream stream, String name, String contentType)
    {
        // A null stream or an empty key is dropped without any error.
        if (!TextUtils.isEmpty(key) && stream != null)
        {
            mStreamParams.put(key, new StreamWrapper(stream, name, contentType));
        }
    }

    public void add(String key, String value)
    {
        // A null value always throws, but a non-null value with an empty key is dropped silently.
        if (value == null) {
        	 throw new IllegalArgumentException("不能向接口传递null");
        }
        if (!TextUtils.isEmpty(key) && value != null)
        {
            mStringParams.put(key, value);
        }
    }

    @SuppressWarnings("rawtypes")
    public void addAll(Map params) throws FileNotFoundException
    {
        if (params != null)
        {
            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry) iter.next();
                Object obj = entry.getValue();
                if (obj instanceof String)
                {
                    add((String) entry.getKey(), (String) entry.getValue());
                } else if (obj instanceof InputStream)
                {
                    add((String) entry.getKey(), (InputStream) entry.getValue());
                }
                else if (obj instanceof File){
                  add((String) entry.getKey(), (File) entry.getValue());
                }
            }
        }
    }

    public String getContentEncoding()
    {
        return mContentEncoding;
    }

    HttpEntity getParamEntity(IResponseHandle handler)
    {
        HttpEntity entity = null;
        // Any stream or file switches the whole body to multipart, and the handler is passed on
        // only in that case. With no parameters at all, the result is a form entity built from an
        // empty list.
        if (!mStreamParams.isEmpty()||!mFileParams.isEmpty())
        {
            // 如果包含了流或文件参数，则用MultiPart
            entity = createMultipartEntity(handler);
        }
        // 如果只有普通文本参数，则用FormEntity
        else
        {
            entity = createFormEntity();
        }
        return entity;
    }

    /**
     * 输出格式k1=v1&k2=v2, 只包含文本参数，按mContentEncoding编码，空格编码为%20
     */
    public String getParamString()
    {
        // URLEncodedUtils.format encodes spaces as '+' and a literal '+' as %2B, so the replace
        // touches only spaces; "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
        String paramString = URLEncodedUtils.format(getFormParamsList(), mContentEncoding);
        return paramString.replace("+", "%20");
    }

    /**
     * Returns the live internal map, so changes made through it alter the request and bypass the
     * checks in add.
     */
    public LinkedHashMap getStringParams()
    {
        return mStringParams;
    }

    public void remove(String key)
    {
        mStringParams.remove(key);
        mStreamParams.remove(key);
        mFileParams.remove(key);
    }

    public void setContentEncoding(String encoding)
    {
        if (!TextUtils.isEmpty(encoding))
        {
            mContentEncoding = encoding;
        }
    }

    /**
     * The output is not URL-encoded and is meant for display. Streams and files appear only as
     * placeholders, and a file shows its own name rather than any override given to add. For
     * example, a=1, stream "img" named "p.jpg" and file "doc" at /d/r.pdf give
     * "a=1&img=STREAM_NAME_p.jpg&doc=FILE_NAME_r.pdf".
     */
    public String toString()
    {
        StringBuilder result = new StringBuilder(28);
        Iterator iter = mStringParams.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            if (result.length() > 0)
            {
                result.append('&');
            }
            result.append((String) entry.getKey());
            result.append('=');
            result.append((String) entry.getValue());
        }
        iter = mStreamParams.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            if (result.length() > 0)
            {
                result.append('&');
            }
            result.append((String) entry.getKey());
            result.append('=');
            result.append("STREAM");
            if (!TextUtils.isEmpty(((StreamWrapper) entry.getValue()).mName))
            {
                result.append("_NAME_" + ((StreamWrapper) entry.getValue()).mName);
            }
        }
        iter = mFileParams.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            if (result.length() > 0)
            {
                result.append('&');
            }
            result.append((String) entry.getKey());
            result.append('=');
            result.append("FILE_NAME_" + ((FileWrapper) entry.getValue()).mFile.getName());
        }
        return result.toString();
    }
}
