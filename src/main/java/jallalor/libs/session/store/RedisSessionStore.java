/*
 * Stores session values in Redis, sending reads through redisSlaveClient and writes and deletes
 * through redisClient. When no slave URL is given, both fields hold the same client. Each
 * constructor fails fast with RedisRuntimeException when a client reports it is not alive. Every
 * operation catches all exceptions and logs them at debug level, so get returns null and set or
 * remove silently do nothing on failure. Keys are turned into bytes with the platform default
 * charset.
 */
package jallalor.libs.session.store;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;

import redis.clients.jedis.JedisPoolConfig;

import jallalor.redis.JallalorRedis;
import jallalor.redis.exception.RedisRuntimeException;

public class RedisSessionStore implements SessionStore {

	static Logger logger = Logger.getLogger(RedisSessionStore.class);

	JallalorRedis redisClient = null;
	JallalorRedis redisSlaveClient = null;
	private static int DEFAULT_PORT = 6379;

	public RedisSessionStore(String redisUrl) {
		Preconditions.checkArgument(StringUtils.isNotBlank(redisUrl));
		// StringUtils.split drops empty tokens, so "host:6380" gives port 6380, while "host" or
		// "host:abc" falls back to 6379 through NumberUtils.toInt.
		String[] temp = StringUtils.split(redisUrl, ":");// pattern: ip:port
		Preconditions
				.checkArgument(temp != null && temp.length >= 1,
						"illegal redis url");
		String ip = temp[0];
		int port = DEFAULT_PORT;
		if (temp.length > 1) {
			port = NumberUtils.toInt(temp[1], DEFAULT_PORT);
		}
		redisClient = new JallalorRedis(ip, port);
		if (!redisClient.isAlive()) {
			throw new RedisRuntimeException("failed to get redis client "
					+ redisUrl);
		}
		// Reads go to the master until a slave constructor replaces this.
		redisSlaveClient = redisClient;
	}

	public RedisSessionStore(String redisUrl, String redisSlaveUrl) {
		this(redisUrl);
		// A blank slave URL keeps reads on the master client.
		if (StringUtils.isNotBlank(redisSlaveUrl)) {
			String[] temp = StringUtils.split(redisSlaveUrl, ":");// pattern:
																	// ip:port
			Preconditions.checkArgument(temp != null && temp.length >= 1,
					"illegal slave redis url");
			String ip = temp[0];
			int port = DEFAULT_PORT;
			if (temp.length > 1) {
				port = NumberUtils.toInt(temp[1], DEFAULT_PORT);
			}
			redisSlaveClient = new JallalorRedis(ip, port);
			if (!redisSlaveClient.isAlive()) {
				throw new RedisRuntimeException("failed to get slave redis client "
						+ redisSlaveUrl);
			}
		}
	}

	public RedisSessionStore(String redisUrl, JedisPoolConfig jedisPoolConfig) {
		Preconditions.checkArgument(StringUtils.isNotBlank(redisUrl));
		// Here the URL is handed to JallalorRedis as is, without the ip:port parsing used above.
		redisClient = new JallalorRedis(redisUrl, jedisPoolConfig);
		if (!redisClient.isAlive()) {
			throw new RedisRuntimeException("failed to get redis client "
					+ redisUrl);
		}
		redisSlaveClient = redisClient;
	}

	public RedisSessionStore(String redisUrl, String redisSlaveUrl,
			JedisPoolConfig jedisPoolConfig) {
		this(redisUrl, jedisPoolConfig);
		if (StringUtils.isNotBlank(redisSlaveUrl)) {
			redisSlaveClient = new JallalorRedis(redisSlaveUrl, jedisPoolConfig);
			if (!redisSlaveClient.isAlive()) {
				throw new RedisRuntimeException("failed to get slave redis client "
						+ redisSlaveUrl);
			}
		}
	}

	@Override
	public <V extends Serializable> V get(String key) {
		try {
			@SuppressWarnings("unchecked")
			V value = (V) redisSlaveClient.get(key.getBytes());
			return value;
		} catch (Exception e) {
			logger.debug("Failed to get value for " + key, e);
			return null;
		}
	}

	@Override
	public <V extends Serializable> void set(String key, int expire, V value) {
		try {
			// A null value deletes the key instead of storing anything; expire is in seconds, as
			// the interface states.
			if (value == null) {
				redisClient.del(key.getBytes());
			} else {
				redisClient.setex(key.getBytes(), expire, value);
			}
		} catch (Exception e) {
			logger.debug("Failed to set value for " + key, e);
		}
	}

	@Override
	public void remove(String key) {
		try {
			redisClient.del(key.getBytes());
		} catch (Exception e) {
			logger.debug("Failed to set value for " + key, e);
		}
	}

}
