/* Stand-in for the jallalor redis client: runs a runner on a pooled Jedis and gives it back. */
package jallalor.redis;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class JallalorRedisExecutor {

    public <T> T exe(JallalorRedisRunner<T> runner, JallalorRedisTemplate template) {
        return run(runner, template.pool);
    }

    static <T> T run(JallalorRedisRunner<T> runner, JedisPool pool) {
        // close() hands the connection back to the pool
        try (Jedis jedis = pool.getResource()) {
            return runner.process(jedis);
        }
    }
}
