/*
 * Checks a Redis server at the inherited host and port by sending PING through Jedis, and returns
 * OK only for a PONG reply. Any other reply leaves FAIL, an exception gives FAIL|message, and the
 * client is closed in finally either way.
 */
package jallalor.libs.monitor.meta;

import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;

public class RedisResource extends AbstractSystemResource {
	
	private static final Logger LOG = Logger.getLogger(RedisResource.class);

	private static final String PING_OK = "PONG";

	@Override
	public String isNormal() {
		return getConnection();
	}

	/**
	 * 获取链接是否正常
	 * @return
	 */
	private String getConnection() {
		String rst = FAIL;
		Jedis jedis = null;
		try {
			jedis = new Jedis(getHost(), getPort());
			rst = PING_OK.equals(jedis.ping()) ? OK : rst;
		} catch (Exception e) {
			rst = FAIL + "|" + e.getMessage();
			LOG.error(e, e);
		} finally {
			if (jedis != null) {
				jedis.close();
			}
		}
		return rst;
	}

	@Override
	public String getSystemResourceDesc() {
		return new StringBuilder().append(this.getHost()).append(":").append(this.getPort()).toString();
	}

}
