/* Stand-in for the jallalor redis client: String-key commands over Jedis on a JedisPool. */
package jallalor.redis;

import java.util.Map;
import java.util.Set;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class JallalorRedisTemplate {

    final JedisPool pool;

    public JallalorRedisTemplate(String host, int port) {
        pool = new JedisPool(new JedisPoolConfig(), host, port);
    }

    public String srandmember(String key) {
        return JallalorRedisExecutor.run(jedis -> jedis.srandmember(key), pool);
    }

    public Map<String, String> hgetAll(String key) {
        return JallalorRedisExecutor.run(jedis -> jedis.hgetAll(key), pool);
    }

    public Set<String> smembers(String key) {
        return JallalorRedisExecutor.run(jedis -> jedis.smembers(key), pool);
    }

    public Long del(String key) {
        return JallalorRedisExecutor.run(jedis -> jedis.del(key), pool);
    }

    public Long incr(String key) {
        return JallalorRedisExecutor.run(jedis -> jedis.incr(key), pool);
    }

    public Long expire(String key, int seconds) {
        return JallalorRedisExecutor.run(jedis -> jedis.expire(key, seconds), pool);
    }
}
