package com.velrovio.seller.asy;

/**
 * Result callback; taskId tells apart requests sharing one listener.
 */
public interface Refresh {
	/**
	 * 请求完成之后执行的方法,Objects中的参数可以自定传参类型
	 * @param taskId 这次请求的id
	 * @param objects 第一个参数默认为服务器返回值
	 */
	public void onRefresh(int taskId, Object... objects);

	/**
	 * 请求执行中执行的方法
	 * @param taskId 这次请求的id
	 * @param objects 自定义参数
	 */
	public void onDoing(int taskId, Object... objects);
}
