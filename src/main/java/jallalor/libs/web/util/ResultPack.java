/*
 * Static helpers that fill a Spring ModelMap with the reply shape controllers return: a status
 * code from ActionStatus, a desc text, and a payload under data, with optional list, paging and
 * timestamp fields. Most methods clear the model first, so anything the caller put there earlier
 * is dropped. packPageList adds its keys without clearing, and packageDaoPageResult builds a
 * separate map for use as a payload. Overloads differ in whether the list and totals sit inside
 * data or at the top level, so clients must match the overload used.
 */
package jallalor.libs.web.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.ui.ModelMap;

import jallalor.libs.data.DaoPageResult;
import jallalor.libs.data.PageRequest;
import jallalor.libs.http.meta.RespConstant;
import jallalor.libs.web.meta.ActionStatus;

public class ResultPack implements RespConstant {

	/**
	 * These key names are the field names clients read; renaming one changes the reply format.
	 */
	public static final String STATUS_KEY = "status";
	public static final String DESC_KEY = "desc";
	public static final String DATA_KEY = "data";
	public static final String TOTAL_KEY = "total";
	public static final String PAGE_KEY = "page";
	// 约定的所有的list数据列表都放在这个key中
	public static final String LIST_DATA_KEY = "list";
	public static final String TOTAL_PAGE_KEY = "totalPage";
	public static final String PAGE_LIMIT_KEY = "limit";
	public static final String PAGE_NO = "pageNo";
	public static final String PAGE_SIZE = "pageSize";
	public static final String PAGE_OFFSET_KEY = "offset";
	public static final String TIMESTAMP_KEY = "timestamp";
	public static final String ERROR_DATA_KEY = "err_data";
	public static final String PAGE_ORDER_BY = "orderBy";
	public static final String PAGE_ORDER = "order";


	public static void packResultMap(ModelMap model, int status, String desc, Object result) {
		model.clear();
		model.put(STATUS_KEY, status);
		model.put(DESC_KEY, desc);
		// A null result leaves the data key out instead of sending null.
		if (result != null) {
			model.put(DATA_KEY, result);
		}
	}

	public static void packResultMap(ModelMap model, int status, String desc, Object result,long timestamp,float version) {
		model.clear();
		model.put(STATUS_KEY, status);
		model.put(DESC_KEY, desc);
		// These two keys use literal names not defined among the constants above.
		model.put("lastTimeStamp",timestamp);
		model.put("version",version);
		if (result != null) {
			model.put(DATA_KEY, result);
		}
	}

	public static void packOk(ModelMap model) {
		model.clear();
		model.put(DESC_KEY, "");
		// With no payload, data is set to true as a plain success flag.
		model.put(DATA_KEY, true);
		model.put(STATUS_KEY, ActionStatus.NORMAL_RETURNED.inValue());
	}

	public static void packOk(ModelMap model, Object result) {
		model.clear();
		model.put(DESC_KEY, "");
		model.put(STATUS_KEY, ActionStatus.NORMAL_RETURNED.inValue());
		if (result != null) {
			model.put(DATA_KEY, result);
		}
	}

	public static void packOk(ModelMap model, List<?> list) {
		model.clear();
		model.put(STATUS_KEY, ActionStatus.NORMAL_RETURNED.inValue());
		Map<String, Object> ret = new HashMap<String, Object>();
		// A null list reports total 0 and omits list, giving data = {total: 0}.
		ret.put(TOTAL_KEY, list == null ? 0 : list.size());
		if (list != null) {
			//暂时约定所有的list数据列表都放在这个key中
			ret.put(LIST_DATA_KEY, list);
		}
		model.put(DATA_KEY, ret);
	}

	public static void packOk(ModelMap model, List<?> list, int total) {
		model.clear();
		model.put(STATUS_KEY, ActionStatus.NORMAL_RETURNED.inValue());
		Map<String, Object> ret = new HashMap<String, Object>();
		// total is the caller's count, not list.size(), so it can describe the full result set
		// while list holds a single page.
		ret.put(TOTAL_KEY, total);
		if (list != null) {
			//暂时约定所有的list数据列表都放在这个key中
			ret.put(LIST_DATA_KEY, list);
		}
		model.put(DATA_KEY, ret);
	}

	public static void packOk(ModelMap model, List<?> list, int total, int page) {
		model.clear();
		if (list != null) {
			// Unlike the overloads above, the list goes directly under data, and total and page
			// sit beside it at the top level.
			model.put(DATA_KEY, list);
		}
		model.put(TOTAL_KEY, total);
		model.put(PAGE_KEY, page);
		model.put(STATUS_KEY, ActionStatus.NORMAL_RETURNED.inValue());
		model.put(DESC_KEY, ActionStatus.NORMAL_RETURNED.getDescription());
	}

	public static void packOk(ModelMap model, List<?> list, int totalPage, int page,long timestamp) {
		model.clear();
		if (list != null) {
			model.put(DATA_KEY, list);
		}
		// The totalPage argument is stored under the total key.
		model.put(TOTAL_KEY, totalPage);
		model.put(PAGE_KEY, page);
		model.put(TIMESTAMP_KEY,timestamp);
		model.put(STATUS_KEY, ActionStatus.NORMAL_RETURNED.inValue());
		model.put(DESC_KEY, ActionStatus.NORMAL_RETURNED.getDescription());
	}

	public static void packOk(ModelMap model, List<?> list, int total, int totalPage, int page,long timestamp) {
		model.clear();
		// Here data holds total and list, while the top-level total key carries totalPage, so
		// "total" has two meanings in one reply.
		Map<String,Object> ret = new HashMap<>();
		ret.put(TOTAL_KEY, total);
		if (list != null) {
			//暂时约定所有的list数据列表都放在这个key中
			ret.put(LIST_DATA_KEY, list);
		}
		model.put(DATA_KEY, ret);
		model.put(TOTAL_KEY, totalPage);
		model.put(PAGE_KEY, page);
		model.put(TIMESTAMP_KEY,timestamp);
		model.put(STATUS_KEY, ActionStatus.NORMAL_RETURNED.inValue());
		model.put(DESC_KEY, ActionStatus.NORMAL_RETURNED.getDescription());
	}

	public static void packOkDesc(ModelMap model, String desc) {
		model.clear();
		// Same as packOk(model), but with a caller-supplied desc.
		model.put(DATA_KEY, true);
		model.put(DESC_KEY, desc);
		model.put(STATUS_KEY, ActionStatus.NORMAL_RETURNED.inValue());
	}

	public static void packNoResult(ModelMap model) {
		model.clear();
		model.put(STATUS_KEY, ActionStatus.NO_RESULT.inValue());
		model.put(DESC_KEY, ActionStatus.NO_RESULT.getDescription());
	}

	public static void packParamsError(ModelMap model) {
		packParamsError(model, ActionStatus.PARAMAS_ERROR.getDescription());
	}

	public static void packParamsErrorWithData(ModelMap model, Object errData){
		model.clear();
		model.put(STATUS_KEY, ActionStatus.PARAM_ERROR_WITH_ERR_DATA.inValue());
		model.put(DESC_KEY, ActionStatus.PARAM_ERROR_WITH_ERR_DATA.getDescription());
		if (errData != null) {
			// Error data goes under err_data here, whereas packParamsError puts it under data.
			model.put(ERROR_DATA_KEY, errData);
		}
	}

	public static void packParamsError(ModelMap model, String desc) {
		packParamsError(model, desc, null);
	}

	public static void packParamsError(ModelMap model, String desc, Object errData) {
		model.clear();
		model.put(STATUS_KEY, ActionStatus.PARAMAS_ERROR.inValue());
		model.put(DESC_KEY, desc);
		if (errData != null) {
			model.put(DATA_KEY, errData);
		}
	}
	
	public static void packFailure(ModelMap model, String desc) {
		packFailureDesc(model, desc);
	}

	public static void packFailureDesc(ModelMap model, String desc) {
		// Passing false calls the three-argument overload with Boolean false, so data is false
		// rather than missing; packFailure(model, desc) comes through here too.
		packFailure(model,desc,false);
	}

	public static void packFailure(ModelMap model, String desc, Object errData) {
		model.clear();
		model.put(STATUS_KEY, ActionStatus.SERVER_ERROR.inValue());
		model.put(DESC_KEY, desc);
		if (errData != null) {
			model.put(DATA_KEY, errData);
		}
	}

	/**
	 * 包装为没有权限的返回数据
	 * @param model 返回对象
	 * @param desc 消息提示
	 */
	public static void packForbidden(ModelMap model, String desc){
		model.clear();
		model.put(STATUS_KEY, ActionStatus.FORBIDDEN.inValue());
		model.put(DESC_KEY, desc);
	}

	public static void packForbidden(ModelMap model, String desc, Object errData){
		model.clear();
		model.put(STATUS_KEY, ActionStatus.FORBIDDEN.inValue());
		model.put(DESC_KEY, desc);
		if (errData != null) {
			model.put(ERROR_DATA_KEY, errData);
		}
	}

	/**
	 * 包装分页信息
	 */
	public static void packPageList(ModelMap model, List<?> list, int total, int offset, int limit) {
		// Does not clear the model, so these keys are added to whatever the caller already packed.
		if (list != null) {
			model.put(LIST_DATA_KEY, list);
		}
		model.put(TOTAL_KEY, total);
		// 计算出总页数
		int totalPage = total / limit;
		if (total % limit != 0) {
			totalPage += 1;
		}
		model.put(TOTAL_PAGE_KEY, totalPage);
		model.put(PAGE_OFFSET_KEY, offset);
		model.put(PAGE_LIMIT_KEY, limit);
	}

	public static Map<String, Object> packageDaoPageResult(DaoPageResult<?> daoPageResult, PageRequest pageRequest) {
		// Returns a new map rather than writing to a model, so callers can pass it as a packOk
		// payload.
		Map<String, Object> result = new HashMap<String, Object>();
		List<?> list = daoPageResult.getResult();
		if (list != null) {
			result.put(LIST_DATA_KEY, list);
		}
		long total = daoPageResult.getTotalCount();
		result.put(TOTAL_KEY, total);
		int pageSize = pageRequest.getPageSize();
		// Same rounding in long arithmetic: 100 rows with page size 20 gives exactly 5, and 101
		// gives 6.
		long totalPage = total / pageSize;
		if (total % pageSize != 0){
			totalPage += 1;
		}
		result.put(TOTAL_PAGE_KEY, totalPage);
		// Page number, size and ordering are echoed from the request.
		result.put(PAGE_NO, pageRequest.getPageNo());
		result.put(PAGE_SIZE, pageSize);
		result.put(PAGE_ORDER, pageRequest.getOrder());
		result.put(PAGE_ORDER_BY, pageRequest.getOrderBy());
		return result;
	}
}
