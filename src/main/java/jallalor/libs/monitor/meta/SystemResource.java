/*
 * The contract each monitored resource implements; the implementations here answer isNormal with
 * OK, FAIL or FAIL|message.
 */
package jallalor.libs.monitor.meta;

public interface SystemResource {

	static final String OK = "OK";
	static final String FAIL = "FAIL";

	/**
	 * 资源是否可用
	 * 
	 * @return
	 */
	public abstract String isNormal();

	/**
	 * 获取资源描述, 如mysql的database名称
	 * 
	 * @return
	 */
	public abstract String getSystemResourceDesc();

}
