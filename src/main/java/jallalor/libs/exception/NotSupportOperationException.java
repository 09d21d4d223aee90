package jallalor.libs.exception;

/**
 * 不支持的操作
 */
public class NotSupportOperationException extends RuntimeException {
}
