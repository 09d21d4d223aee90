/*
 * Stores auth tokens in Redis with three kinds of key. Each token has a hash of the user's fields,
 * each uid has a set of its tokens, and each token has a short-lived request counter.
 * generateAuthToken writes the hash and the set in one pipeline, and parseAuthToken reads the
 * hash, slides its expiry and bumps the counter. The removal methods read first, then delete in a
 * pipeline. All keys go through formatKey, so they share the namespace prefix plus ".auth". The
 * Redis template must be injected before any call.
 */
package jallalor.libs.auth.service.impl;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.expression.AccessException;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Response;
import redis.clients.jedis.exceptions.JedisConnectionException;

import jallalor.libs.auth.meta.AuthUser;
import jallalor.libs.collection.Maps;
import jallalor.libs.support.RedisKeys;
import jallalor.redis.JallalorRedisExecutor;
import jallalor.redis.JallalorRedisRunner;
import jallalor.redis.JallalorRedisTemplate;

public class RedisAuthService extends AbstractAuthService {

    /**
     * Used both for direct single commands and as the connection source handed to
     * JallalorRedisExecutor for pipelined work.
     */
    @Resource
    private JallalorRedisTemplate jallalorRedisTemplate;

    /**
     * Key prefix; a blank value falls back to "s" in formatKey.
     */
    private String namespace = DEFAULT_NAMESPACE;

    private int tokenLength = 16;

    /**
     * The default is 2,592,000 seconds, which is 30 days. Zero or less skips every expire call, so
     * token hashes then never expire. The value is cast to int for EXPIRE.
     */
    private long tokenLifeInSecond = 60 * 60 * 24 * 30;

    /**
     * When true, login hands back a random existing token of the uid instead of minting a new one.
     */
    private boolean reuseToken = false;

    /**
     * Checked against a 10-second counter, so the default of 200 allows up to 2000 parses of one
     * token per window.
     */
    private long maxAccessPerSecond = 200;

    private static final String DEFAULT_NAMESPACE = "s";

    @Override
    public Optional<String> generateAuthToken(AuthUser authUser) {
        Preconditions.checkArgument(StringUtils.isNotBlank(authUser.getUid()));
        String token = null;
        if (reuseToken) {
            // SRANDMEMBER returns one random member of the uid's token set, or null when the set
            // is empty or missing.
            token = jallalorRedisTemplate.srandmember(keyOfUserTokens(authUser.getUid()));
        }
        // A missing or blank reused token falls back to a new one from generateToken.
        if (StringUtils.isBlank(token)) {
            token = generateToken(authUser.getUid());
        }

        final String finalToken = token;
        boolean result = new JallalorRedisExecutor().exe(new JallalorRedisRunner<Boolean>() {
            @Override
            public Boolean process(Jedis jedis) throws JedisConnectionException {
                Pipeline pipeline = jedis.pipelined();
                String tokenKey = keyOfToken(finalToken);
                // Rewrites the hash even for a reused token, refreshing its fields and, below, its
                // lifetime.
                pipeline.hmset(tokenKey, Maps.toMap(authUser));
                if (tokenLifeInSecond > 0) {
                    pipeline.expire(tokenKey, (int) tokenLifeInSecond);
                }
                String userTokensKey = keyOfUserTokens(authUser.getUid());
                // The user's token set gets no expiry here, and SADD of a member already present
                // changes nothing.
                pipeline.sadd(userTokensKey, finalToken);
                pipeline.sync();
                return true;
            }
        }, jallalorRedisTemplate);
        // The token is returned only when the executor yields true.
        return result ? Optional.of(token) : Optional.<String>absent();
    }

    @Override
    public Optional<AuthUser> parseAuthToken(final String authToken) throws AccessException {
        final String tokenKey = keyOfToken(authToken);
        final String tokenAccessCountKey = keyOfRequestCount(authToken);
        Map<String, String> tokenMap = new JallalorRedisExecutor().exe(new JallalorRedisRunner<Map<String, String>>() {
            @Override
            public Map<String, String> process(Jedis jedis) throws JedisConnectionException {
                Pipeline pipeline = jedis.pipelined();
                // HGETALL on a missing or expired key gives an empty map, which becomes absent
                // below.
                Response<Map<String, String>> tokenResponse = pipeline.hgetAll(tokenKey);
                if (tokenLifeInSecond > 0) {
                    // Each parse pushes the expiry forward, so a token lives until it goes unused
                    // for tokenLifeInSecond; EXPIRE on a missing key does nothing.
                    pipeline.expire(tokenKey, (int) tokenLifeInSecond);
                }
                // INCR creates the counter at 1 if absent, and it runs even when the token hash
                // does not exist.
                Response<Long> responseRequestCount = pipeline.incr(tokenAccessCountKey);
                pipeline.sync();
                // 计数只在10秒窗口开始时设置过期，窗口内的访问不延后它
                if (responseRequestCount.get() == 1L) {
                    // Sent directly rather than pipelined, because the count is known only after
                    // sync().
                    jedis.expire(tokenAccessCountKey, 10);
                }

                Map<String, String> tokenResult = tokenResponse.get();
                if (MapUtils.isNotEmpty(tokenResult)) {
                    // The count rides along in the result map so it survives the executor call,
                    // and it is added only for a found token.
                    tokenResult.put("request_count", String.valueOf(responseRequestCount.get()));
                }
                return tokenResult;
            }
        }, jallalorRedisTemplate);


        // A hash without a non-blank uid counts as not logged in.
        if (MapUtils.isEmpty(tokenMap) || StringUtils.isBlank(tokenMap.get("uid"))) {
            return Optional.absent();
        } else {
            // Removed before mapping so the extra entry does not reach Maps.fromMap. With the
            // default of 200 the limit is 2000, so the 2001st parse within one 10-second window
            // throws AccessException.
            long requestCount = NumberUtils.toLong(tokenMap.remove("request_count"));
            if (requestCount > maxAccessPerSecond * 10) {
                throw new AccessException("access too frequently with auth_token: " + StringUtils.defaultString(authToken));
            }
            return Optional.of(Maps.fromMap(tokenMap, AuthUser.class));
        }
    }

    @Override
    public boolean removeAuthToken(final String authToken) {
        // Blank tokens need no work and report success.
        if (StringUtils.isBlank(authToken)) {
            return true;
        }

        final String tokenKey = keyOfToken(authToken);
        // Read outside the pipeline because the uid is needed to choose which user set to SREM
        // from.
        final AuthUser authUser = Maps.fromMap(jallalorRedisTemplate.hgetAll(tokenKey), AuthUser.class);

        return new JallalorRedisExecutor().exe(new JallalorRedisRunner<Boolean>() {
            @Override
            public Boolean process(Jedis jedis) throws JedisConnectionException {
                Pipeline pipeline = jedis.pipelined();
                pipeline.del(tokenKey);
                // The uid guard skips SREM when the hash held no usable uid.
                if (authUser != null && StringUtils.isNotBlank(authUser.getUid())) {
                    pipeline.srem(keyOfUserTokens(authUser.getUid()), authToken);
                }
                pipeline.sync();
                return true;
            }
        }, jallalorRedisTemplate);
    }

    @Override
    public boolean removeUserAuth(final String uid) {
        if (StringUtils.isBlank(uid)) {
            return true;
        }

        final String userKey = keyOfUserTokens(uid);
        // Members are fetched first because each token's hash key is built from them inside the
        // pipeline.
        final Set<String> tokens = jallalorRedisTemplate.smembers(userKey);
        return new JallalorRedisExecutor().exe(new JallalorRedisRunner<Boolean>() {
            @Override
            public Boolean process(Jedis jedis) throws JedisConnectionException {
                Pipeline pipeline = jedis.pipelined();
                pipeline.del(userKey);
                // An empty or missing set leads to deleting only the set key.
                if (CollectionUtils.isNotEmpty(tokens)) {
                    for (String token : tokens) {
                        pipeline.del(keyOfToken(token));
                    }
                }
                pipeline.sync();
                return true;
            }
        }, jallalorRedisTemplate);
    }

    private String keyOfToken(String token) {
        return formatKey("tokens", token);
    }

    private String keyOfUserTokens(String uid) {
        return formatKey("users", uid, "tokens");
    }

    private String keyOfRequestCount(String token) {
        return formatKey("tokens", token, "req_cnt");
    }

    /**
     * All three key builders pass their parts to RedisKeys.format under the prefix namespace +
     * ".auth", which is "s.auth" by default. The counter key adds a "req_cnt" part after the token
     * parts used for the hash.
     */
    private String formatKey(Object... parts) {
        return RedisKeys.format(StringUtils.defaultIfBlank(namespace, DEFAULT_NAMESPACE) + ".auth", parts);
    }

    /**
     * Getter method for property <tt>jallalorRedisTemplate</tt>.
     *
     * @return property value of jallalorRedisTemplate
     */
    public JallalorRedisTemplate getJallalorRedisTemplate() {
        return jallalorRedisTemplate;
    }

    /**
     * Setter method for property <tt>jallalorRedisTemplate</tt>.
     *
     * @param jallalorRedisTemplate value to be assigned to property jallalorRedisTemplate
     */
    public void setJallalorRedisTemplate(JallalorRedisTemplate jallalorRedisTemplate) {
        this.jallalorRedisTemplate = jallalorRedisTemplate;
    }

    /**
     * Getter method for property <tt>namespace</tt>.
     *
     * @return property value of namespace
     */
    public String getNamespace() {
        return namespace;
    }

    /**
     * Setter method for property <tt>namespace</tt>.
     *
     * @param namespace value to be assigned to property namespace
     */
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * Getter method for property <tt>tokenLength</tt>.
     *
     * @return property value of tokenLength
     */
    public int getTokenLength() {
        return tokenLength;
    }

    /**
     * Setter method for property <tt>tokenLength</tt>.
     *
     * @param tokenLength value to be assigned to property tokenLength
     */
    public void setTokenLength(int tokenLength) {
        this.tokenLength = tokenLength;
    }

    /**
     * Getter method for property <tt>tokenLifeInSecond</tt>.
     *
     * @return property value of tokenLifeInSecond
     */
    public long getTokenLifeInSecond() {
        return tokenLifeInSecond;
    }

    /**
     * Setter method for property <tt>tokenLifeInSecond</tt>.
     *
     * @param tokenLifeInSecond value to be assigned to property tokenLifeInSecond
     */
    public void setTokenLifeInSecond(long tokenLifeInSecond) {
        this.tokenLifeInSecond = tokenLifeInSecond;
    }

    /**
     * Getter method for property <tt>reuseToken</tt>.
     *
     * @return property value of reuseToken
     */
    public boolean isReuseToken() {
        return reuseToken;
    }

    /**
     * Setter method for property <tt>reuseToken</tt>.
     *
     * @param reuseToken value to be assigned to property reuseToken
     */
    public void setReuseToken(boolean reuseToken) {
        this.reuseToken = reuseToken;
    }

    /**
     * Getter method for property <tt>maxAccessPerSecond</tt>.
     *
     * @return property value of maxAccessPerSecond
     */
    public long getMaxAccessPerSecond() {
        return maxAccessPerSecond;
    }

    /**
     * Setter method for property <tt>maxAccessPerSecond</tt>.
     *
     * @param maxAccessPerSecond value to be assigned to property maxAccessPerSecond
     */
    public void setMaxAccessPerSecond(long maxAccessPerSecond) {
        this.maxAccessPerSecond = maxAccessPerSecond;
    }
}
