/*
 * Paging parameters, fixed at construction; the constructor takes orderBy before order, the
 * reverse of the field order, so arguments are easy to swap.
 */
package jallalor.libs.data;

/**
 * 分页请求：页码、每页条数与排序
 */
public class PageRequest {
	private int pageNo;
	private int pageSize;
	private String order;
	private String orderBy;

	public PageRequest(int pageNo, int pageSize, String orderBy, String order) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.orderBy = orderBy;
		this.order = order;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public String getOrder() {
		return order;
	}

	public String getOrderBy() {
		return orderBy;
	}
}
