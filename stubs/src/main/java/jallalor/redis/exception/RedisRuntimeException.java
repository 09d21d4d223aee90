/* Stand-in for the jallalor redis client: its unchecked failure. */
package jallalor.redis.exception;

public class RedisRuntimeException extends RuntimeException {

    public RedisRuntimeException(String message) {
        super(message);
    }
}
