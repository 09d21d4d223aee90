/*
 * Runs one health-check pass. It finds monitor-resource-config.xml at the classpath root, has
 * SystemResourceReader build the resources, and calls isNormal on each one. The result maps each
 * type attribute to a map from resource description to check result, such as
 * {mysql={db1/shop=OK}}.
 */
package jallalor.libs.monitor.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

import jallalor.libs.monitor.meta.SystemResource;
import jallalor.libs.util.LoggerUtil;

/**
 * 服务器状态监控服务
 *
 */
public class SystemMonitorService {

	private static final String SYSTEM_RESOURCE_FILE_NAME = "monitor-resource-config.xml";
	
	public static Map<String, Map<String, String>> monitor() throws Exception {
		Map<String, Map<String, String>> monitorRst = new HashMap<String, Map<String,String>>();
		// classpath根目录下的monitor-resource-config.xml
		String filePath = SystemMonitorService.class.getResource("/").toURI().getPath() + SYSTEM_RESOURCE_FILE_NAME;
		Map<String, List<SystemResource>> systemResources = SystemResourceReader.loadResources(filePath);
		if (MapUtils.isNotEmpty(systemResources)) {
			// The checks run one after another on the calling thread, so a slow resource delays
			// all the later ones.
			for (String type : systemResources.keySet()) {
				List<SystemResource> resources = systemResources.get(type);
				Map<String, String> map = new HashMap<String, String>(resources.size());
				for (SystemResource resource : resources) {
					// Resources of the same type that share a description overwrite each other,
					// and only the last check's result is kept.
					map.put(resource.getSystemResourceDesc(), resource.isNormal());
				}
				monitorRst.put(type, map);
			}
		}
		return monitorRst;
	}
	
	/**
	 * 打印出desc:result
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			System.out.println(monitor());
		} catch (Exception e) {
			LoggerUtil.error("errors: ", e);
		}
	}
}
