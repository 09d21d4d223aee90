/*
 * Carries an API response as a status code, a description and a payload, built through setters,
 * the constructor or a Builder. The factory methods take the status from ActionStatus. okResult()
 * sends true as data with an empty description, and the error factories leave data null.
 */
package jallalor.libs.meta;

import jallalor.libs.web.meta.ActionStatus;

/**
 * 
 * 描述：接口返回到JSON
 * 
 */
public class JSONResult implements Bean {
	
	private int status;
	private String desc;
	private Object data;
	
	public JSONResult() {
	}

	public JSONResult(int status, String desc, Object data) {
		super();
		this.status = status;
		this.desc = desc;
		this.data = data;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
	
	public static Builder newBuilder() {
		return new Builder();
	}
	
	public static class Builder {
		/**
		 * Builder writes straight into one JSONResult, and build returns that same object, so
		 * setter calls made after build still change it.
		 */
		private JSONResult result;
		
		/**
		 * 强制从对象创建器生成
		 */
		private Builder() {
			this.result = new JSONResult();
		}
		
		public Builder setStatus(int status) {
			this.result.status = status;
			return this;
		}
		
		public Builder setDesc(String desc) {
			this.result.desc = desc;
			return this;
		}
		
		public Builder setData(Object data) {
			this.result.data = data;
			return this;
		}
		
		public JSONResult build() {
			return result;
		}
	}
	
	/**
	 * 返回正常结果，可以带回一个信息
	 * @param data
	 * @return
	 */
	public static JSONResult okResult(Object data) {
		return newBuilder()
				.setData(data)
				.setStatus(ActionStatus.NORMAL_RETURNED.inValue())
				.setDesc("")
				.build();
	}
	
	/**
	 * 返回正常，但没有任何信息要返回的结果
	 * @return
	 */
	public static JSONResult okResult() {
		// Passes Boolean true so that a success with nothing to return still carries a non-null
		// data value.
		return okResult(true);
	}
	
	/**
	 * 参数错误
	 * @param errMsg
	 * @return
	 */
	public static JSONResult paramErrorResult(String errMsg) {
		return newBuilder()
				.setStatus(ActionStatus.PARAMAS_ERROR.inValue())
				.setDesc(errMsg)
				.build();
	}
	
	/**
	 * 服务器错误
	 * @param errMsg
	 * @return
	 */
	public static JSONResult failureResult(String errMsg) {
		return newBuilder()
				.setStatus(ActionStatus.SERVER_ERROR.inValue())
				.setDesc(errMsg)
				.build();
	}
	
	/**
	 * 拒绝访问
	 * @param errMsg
	 * @return
	 */
	public static JSONResult forbiddenResult(String errMsg) {
		return newBuilder()
				.setStatus(ActionStatus.FORBIDDEN.inValue())
				.setDesc(errMsg)
				.build();
	}
	
	/**
	 * 没有结果
	 * @return
	 */
	public static JSONResult noResult() {
		// Unlike the other error factories, the description here comes from ActionStatus, not from
		// the caller.
		return newBuilder()
				.setStatus(ActionStatus.NO_RESULT.inValue())
				.setDesc(ActionStatus.NO_RESULT.getDescription())
				.build();
	}
	
	/**
	 * Every use of OK or NO_RESULT gets the same object, so changing one through its setters
	 * affects every caller.
	 */
	public static final JSONResult OK = okResult();
	
	public static final JSONResult NO_RESULT = noResult();
}
