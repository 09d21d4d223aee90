/* Stand-in for the jallalor redis client: byte-key store of Java-serialized values over a JedisPool. */
package jallalor.redis;

import java.io.Serializable;
import java.net.URI;

import org.apache.commons.lang3.SerializationUtils;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.exceptions.JedisException;

public class JallalorRedis {

    private final JedisPool pool;

    public JallalorRedis(String host, int port) {
        pool = new JedisPool(new JedisPoolConfig(), host, port);
    }

    /** url is "host:port" or a redis:// URI. */
    public JallalorRedis(String url, JedisPoolConfig config) {
        pool = new JedisPool(config, URI.create(url.contains("://") ? url : "redis://" + url));
    }

    public boolean isAlive() {
        try {
            return "PONG".equals(JallalorRedisExecutor.run(jedis -> jedis.ping(), pool));
        } catch (JedisException e) {
            return false;
        }
    }

    public Object get(byte[] key) {
        byte[] value = JallalorRedisExecutor.run(jedis -> jedis.get(key), pool);
        return value == null ? null : SerializationUtils.deserialize(value);
    }

    public String setex(byte[] key, int seconds, Serializable value) {
        byte[] bytes = SerializationUtils.serialize(value);
        return JallalorRedisExecutor.run(jedis -> jedis.setex(key, seconds, bytes), pool);
    }

    public Long del(byte[] key) {
        return JallalorRedisExecutor.run(jedis -> jedis.del(key), pool);
    }
}
