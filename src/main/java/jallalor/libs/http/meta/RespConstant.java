package jallalor.libs.http.meta;

/**
 * 响应常量
 */
public interface RespConstant {

	/**
	 * 构造json失败时返回的错误信息
	 */
	public static final StringBuffer JSON_ERROR = new StringBuffer("{\"status\":3,\"desc\":\"json error\"}");
}
