/*
 * Pairs one page of rows with the total row count over all pages, so callers can work out how many
 * pages exist.
 */
package jallalor.libs.data;

import java.util.List;

/**
 * 分页查询的结果
 */
public class DaoPageResult<T> {
	private List<T> result;
	private long totalCount;

	public DaoPageResult(List<T> result, long totalCount) {
		this.result = result;
		this.totalCount = totalCount;
	}

	public List<T> getResult() {
		return result;
	}

	public long getTotalCount() {
		return totalCount;
	}
}
