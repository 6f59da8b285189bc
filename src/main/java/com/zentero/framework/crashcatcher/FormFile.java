/*
 * Describes one part of a multipart upload: a send name, a parameter name, a content type, and
 * content taken either from a file or from an in-memory byte array. getData returns the bytes,
 * preferring the array and otherwise reading the whole file. A null parameterName or contentType
 * leaves the field default in place.
 */
package com.zentero.framework.crashcatcher;

import com.zentero.framework.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FormFile {  
    /**上传文件的名字*/  
    private String file_send_name;  
    /**上传文件的inputStream*/  
    private InputStream inStream;  
    /**用来包装成FileInputStream来上传文件*/  
    private File file;  
    /**参数的名字*/  
    private String parameterName="360zhifu/error_param";  
    /**ContentType，默认为UTF-8，传入null时使用默认值*/  
    private String contentType="UTF-8";  
    /**直接从内存中读取数据的方式，不用通过文件才创建*/
    private byte[] data;
    private final String TAG = "FormFile";
    /**构造函数*/  
    public FormFile(String file_send_name, File file, String parameterName, String contentType){
        this.file_send_name = file_send_name;
        LogUtil.w(TAG, "FormFile, file_send_name is : " + file_send_name);
        this.file = file;  
        try {  
            // The stream is opened eagerly; if the file is missing the error is printed and
            // inStream stays null, and getData tries opening it again.
            this.inStream = new FileInputStream(file);  
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        }  
        if(parameterName!=null) this.parameterName = parameterName;  
        if(contentType!=null) this.contentType = contentType;  
    }
    
    /**构造函数*/  
    public FormFile(String file_send_name, byte[] data, String parameterName, String contentType){
        this.file_send_name = file_send_name;
        LogUtil.w(TAG, "FormFile, file_send_name is : " + file_send_name);
        this.data = data;
        if(parameterName!=null) this.parameterName = parameterName;  
        if(contentType!=null) this.contentType = contentType;  
    }
    
    public String getContentType() {  
        return contentType;  
    }  
     
    /**
     * Reads in a loop because read may return fewer bytes than asked; it stops when the buffer is
     * full or read returns -1. E.g. a 10-byte file read as 6 then 4 bytes ends with offset 10 and
     * returns the data. The stream is closed and cleared, so the next call reopens and rereads the
     * file.
     */
    public byte[] getData() throws IOException{ 
        if(data!=null){
            return data;
        }
        else{
            if(file == null){
                LogUtil.w(TAG, "getData, file is null!");
                return null;
            }
        }
         
        if(inStream==null)inStream = new FileInputStream(file);  
        // Length is taken once before reading and sizes the buffer.
        int file_len = (int) file.length();
        byte[] data = new byte[file_len];  
        int offset_file = 0;
        int read_len = -1;
        while(offset_file < data.length && (read_len=inStream.read(data, offset_file, data.length - offset_file))>=0){  
            offset_file += read_len;
        }  
        inStream.close();  
        inStream = null;  
        // A short read, such as a file that shrank after its length was taken, leaves offset below
        // the length and returns null.
        if(offset_file == (int) file.length()){
            return data;
        }else{
            LogUtil.w(TAG, "getData, offset_file != (int) file.length()!");
            return null;
        }
        
    }
    
    public File getFile() {  
        return file;  
    }  
  
    public String getFileSendName() {  
        return file_send_name;  
    }  
  
    /**
     * Can return null after getData has run, since getData clears the stream.
     */
    public InputStream getInStream() {  
        return inStream;  
    }  
     
    public String getParameterName() {  
        return parameterName;  
    }  
  
    public void setContentType(String contentType) {  
        this.contentType = contentType;  
    }  
  
    public void setParameterName(String parameterName) {  
        this.parameterName = parameterName;  
    }  
  
    public void setfile_send_name(String file_send_name) {  
        this.file_send_name = file_send_name;  
    }
}
