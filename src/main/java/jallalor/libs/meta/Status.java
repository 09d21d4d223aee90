/*
 * Shared integer flags that mark something valid (1) or invalid (0).
 */
package jallalor.libs.meta;

/**
 * 通用的状态定义
 *
 */
public interface Status {
	
	public static final int VALID = 1;		// 表示有效的
	
	public static final int INVALID = 0;	// 表示无效的
	
}
