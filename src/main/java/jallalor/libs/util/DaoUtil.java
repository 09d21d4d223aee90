/*
 * Normalizes a sort-order argument: a blank value becomes "asc"; anything other than exactly "asc"
 * or "desc" throws IllegalArgumentException.
 */
package jallalor.libs.util;

import com.google.common.base.Preconditions;

import org.apache.commons.lang3.StringUtils;

public class DaoUtil {
  public static String formatOrder(String order) {
    if (StringUtils.isBlank(order)) {
      order = "asc";
    }
    Preconditions.checkArgument(order.equals("asc") || order.equals("desc"));
    return order;
  }
}
