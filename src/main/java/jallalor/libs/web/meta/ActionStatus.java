/*
 * Gives each response status a fixed number from 0 to 9 and a short description.
 */
package jallalor.libs.web.meta;

/**
 * 接口返回的状态码
 */
public enum ActionStatus {
	NORMAL_RETURNED(0, "成功"),
	PARAMAS_ERROR(1, "参数错误"),
	/**
	 * Shares its description with PARAMAS_ERROR, so only the number tells the two apart.
	 */
	PARAM_ERROR_WITH_ERR_DATA(2, "参数错误"),
	SERVER_ERROR(3, "服务器错误"),
	DATABASE_ERROR(4, "数据库错误"),
	FORBIDDEN(5, "禁止访问"),
	NOT_LOGIN(6, "未登录"),
	NO_RESULT(7, "没有结果"),
	REQUEST_LOCKED(8, "请求正在处理中"),
	EXPIRE_TIMESTAMP(9, "时间戳过期");

	private final int value;
	private final String description;

	private ActionStatus(int value, String description) {
		this.value = value;
		this.description = description;
	}

	public int inValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}
}
