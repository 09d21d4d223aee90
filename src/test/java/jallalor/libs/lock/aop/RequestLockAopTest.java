/*
 * Checks that @RequestLock, applied through a JDK proxy, refuses a call whose @RequestId values
 * match a call still running. It also checks that the id is freed when the call returns or throws.
 * A live Redis is needed.
 */
package jallalor.libs.lock.aop;

import static org.junit.Assert.*;

import java.util.UUID;
import java.util.concurrent.*;

import org.junit.Test;
import org.springframework.context.annotation.*;
import org.springframework.lang.NonNull;

import jallalor.libs.lock.annotation.RequestId;
import jallalor.libs.lock.annotation.RequestLock;
import jallalor.libs.lock.exception.RequestLockException;
import jallalor.redis.JallalorRedisTemplate;

public class RequestLockAopTest {

    public static class Order {
        public String getNo() {
            return no;
        }

        /**
         * Package-private and mutable, so that a second Order can copy the same id.
         */
        String no = UUID.randomUUID().toString();
    }

    /**
     * One-shot latches shared by every call. Only the first "hold" call blocks, because later ones
     * find release already at zero.
     */
    static final CountDownLatch entered = new CountDownLatch(1), release = new CountDownLatch(1);

    public interface Pay {
        String pay(Order order, String user) throws Exception;
    }

    // an interface bean gets a JDK proxy: @RequestId must still be read from the class's method,
    // and also where another annotation comes first
    public static class PayService implements Pay {
        @RequestLock
        public String pay(@RequestId(idField = "no") Order order, @NonNull @RequestId String user) throws Exception {
            if ("boom".equals(user)) {
                throw new IllegalStateException();
            }
            if ("hold".equals(user)) {
                entered.countDown();
                // The timeout bounds the wait in case release is never counted down.
                release.await(5, TimeUnit.SECONDS);
            }
            return user;
        }
    }

    @Configuration
    @EnableAspectJAutoProxy
    static class Config {
        @Bean
        JallalorRedisTemplate redis() {
            return new JallalorRedisTemplate(System.getProperty("redis.host", "127.0.0.1"), Integer.getInteger("redis.port", 6379));
        }
    }

    @Test
    public void sameIdLockedWhileRunning() throws Exception {
        AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(Config.class, RequestLockAop.class, PayService.class);
        Pay svc = ctx.getBean(Pay.class);
        Order order = new Order();
        // Runs the first call on another thread so that it holds the lock while this thread makes
        // further calls.
        Future<String> first = Executors.newSingleThreadExecutor().submit(() -> svc.pay(order, "hold"));
        assertTrue(entered.await(5, TimeUnit.SECONDS));
        Order same = new Order();
        // A separate Order with the same no yields the same lock id as the running call.
        same.no = order.no;
        // a refused call must not free the lock the running call holds
        for (int i = 0; i < 2; i++) {
            try {
                svc.pay(same, "hold");
                fail();
            } catch (RequestLockException expected) {
            }
        }
        // The same order with a different user is a different id, so this call passes. Both
        // annotated parameters feed the id.
        assertEquals("free", svc.pay(order, "free"));
        release.countDown();
        assertEquals("hold", first.get(5, TimeUnit.SECONDS));
        // Once the first call has returned, the same id can be locked again.
        assertEquals("hold", svc.pay(order, "hold"));
        // a call that throws frees its id too
        for (int i = 0; i < 2; i++) {
            try {
                svc.pay(order, "boom");
                fail();
            } catch (IllegalStateException expected) {
            }
        }
        ctx.close();
    }
}
