/* Stand-in for the jallalor redis client: work done on one borrowed Jedis connection. */
package jallalor.redis;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisConnectionException;

public interface JallalorRedisRunner<T> {

    T process(Jedis jedis) throws JedisConnectionException;
}
