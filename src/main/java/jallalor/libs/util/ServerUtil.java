/*
 * Finds the servlet container's HTTP port by scanning JMX Connector MBeans on the platform MBean
 * server.
 */
package jallalor.libs.util;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.lang3.StringUtils;

public class ServerUtil {

  /**
   * 从容器注册的JMX Connector中取http端口，取不到时返回空串
   */
  public static String getHttpContainerPort() {
    try {
      MBeanServer server = ManagementFactory.getPlatformMBeanServer();
      // The pattern matches type=Connector in any domain, with any extra keys. The set's order is
      // unspecified, so when several connectors match, any one of them may win.
      for (ObjectName name : server.queryNames(new ObjectName("*:type=Connector,*"), null)) {
        String protocol = String.valueOf(server.getAttribute(name, "protocol"));
        String scheme = String.valueOf(server.getAttribute(name, "scheme"));
        if (StringUtils.containsIgnoreCase(protocol, "http") && "http".equalsIgnoreCase(scheme)) {
          return String.valueOf(server.getAttribute(name, "port"));
        }
      }
    } catch (Exception e) {
      // A JMX failure on any connector ends the whole search and returns the empty result.
      LoggerUtil.error("get http container port error: ", e);
    }
    return "";
  }
}
