package com.zentero.framework.net;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 响应处理接口，具体实现类负责将网络请求的回执进行处理
 */
interface IResponseHandle{
	/**
	 * 发出请求已开始消息
	 */
	public void sendStartMessage();
	
	/**
	 * 发出请求取消消息
	 */
	public void sendCancelMessage();
	
	/**
	 * 发出请求已结束消息
	 */
	public void sendFinishMessage();
	
	/**
	 * 处理网络数据回执
	 * @param headers
	 * @param entity
	 * @return 处理后的数据，类型有接收类来决定
	 */
	public Object processResponse(Header[] headers, HttpEntity entity);
	
	/**
	 * 发出网络错误消息
	 * @param errorCode
	 */
	public void sendFailedMessage(int errorCode);
	
	/**
	 * 发出上传数据进度消息
	 * @param sendBytes 已发送的数据量
	 * @param allBytes 需要发送的总数据量
	 */
	public void sendRequestProgressMessage(int sendBytes, int allBytes);
	
	/**
	 * 发出下载数据进度消息
	 * @param readBytes 已读入的数据量
	 * @param allBytes 需要读取的总数据量
	 */
	public void sendResponseProgressMessage(int readBytes, int allBytes);
	
	/**
	 * 发出请求重试消息
	 * @param retryCount 当前重试次数
	 * @param exception 当前请求发生的异常
	 */
	public void sendRetryMessage(int retryCount, Exception exception);
	
	/**
	 * 发送请求成功消息
	 * @param headers 回执头信息
	 * @param result 处理后的数据结果
	 */
	public void sendSuccessMessage(Header[] headers, Object result);
}
