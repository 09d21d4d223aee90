/*
 * Servlet filter that limits requests to an IP allow list by reusing IpSecurityInterceptor outside
 * Spring MVC. init builds the interceptor from the semicolon-separated allowIps init parameter and
 * turns filtering on. doFilter passes the request down the chain only when preHandle returns true,
 * and turns an AccessException into a 403 carrying its message.
 */
package jallalor.libs.web.filter;

import com.google.common.collect.Lists;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.expression.AccessException;

import jallalor.libs.spring.interceptor.IpSecurityInterceptor;

public class IpSecutiryFilter implements Filter {
	private IpSecurityInterceptor ipSecurityInterceptor;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		ipSecurityInterceptor = new IpSecurityInterceptor();
		String allowIps = filterConfig.getInitParameter("allowIps");
		String[] temp = StringUtils.split(allowIps, ";");
		ipSecurityInterceptor.setAllowIpList(Lists.newArrayList(temp));
		ipSecurityInterceptor.setIpFilter(true);
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		try {
			// The handler argument is null because no MVC handler exists at filter level; a false
			// result simply stops the chain.
			if (ipSecurityInterceptor.preHandle((HttpServletRequest)request, (HttpServletResponse)response, null)) {
				chain.doFilter(request, response);
			}
		} catch (AccessException e) {
			((HttpServletResponse)response).sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void destroy() {}
}
