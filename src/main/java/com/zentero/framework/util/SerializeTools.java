/*
 * Turns a Serializable object graph into a String through Java serialization, decoding the bytes
 * as ISO-8859-1, and turns such a string back into an object. ISO-8859-1 maps each byte 0–255 to
 * one char and back, so stringToObject(serializeToString(x)) sees exactly the serialized bytes.
 * Failures are logged: serialization then returns an empty string and deserialization returns
 * null.
 */
package com.zentero.framework.util;

import com.zentero.framework.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**一些序列化的工具*/
public class SerializeTools {
	private final static String TAG="SerializeTools";
	

	public static String serializeToString(Object object)  {
		// 用buffer接收序列化的数据
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			// 用ObjectOutputStream将buffer与object关联
			ObjectOutputStream out = new ObjectOutputStream(buffer);
			// 写入数据
			out.writeObject(object);
			byte [] by=buffer.toByteArray();
			out.flush(); // 刷新缓冲区
			out.close(); // 关闭流
			return new String(by,"ISO-8859-1");
		} catch (IOException e) {
			LogUtil.e(TAG, "IOException",e);
		}
		return "";
	}

	/**
	 * 反序列化
	 * 
	 * @param str
	 * @return
	 */
	public static Object stringToObject(String str)  {

		try {
			// The catch takes any Exception, so a null str, bytes that are not a serialization
			// stream, or a class that cannot be found all end in a null result.
			byte [] by=str.getBytes("ISO-8859-1");
			ByteArrayInputStream buffer = new ByteArrayInputStream(by);
			// 用ObjectInputStream将buffer与object关联
			ObjectInputStream in = new ObjectInputStream(buffer);
			// 读取数据
			Object object = in.readObject();
			in.close(); // 关闭流
			buffer.close();
			return object;
		} catch (Exception e) {
			LogUtil.e(TAG, "Exception",e);
		} 
		return null;
	}

}
