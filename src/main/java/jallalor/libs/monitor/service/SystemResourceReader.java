/*
 * Turns the monitor XML file into resource objects grouped by type. loadResources reads the file
 * with dom4j and walks each Resources element under the root. It hands each one, with its type
 * attribute, to parseResources, which builds a MySQLResource, RedisResource or SolrResource from
 * the attributes of each Resource child. Errors are logged inside loadResources instead of being
 * thrown, so callers get whatever groups were collected before the failure.
 */
package jallalor.libs.monitor.service;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import jallalor.libs.monitor.meta.MySQLResource;
import jallalor.libs.monitor.meta.RedisResource;
import jallalor.libs.monitor.meta.SolrResource;
import jallalor.libs.monitor.meta.SystemResource;

public class SystemResourceReader {

	private static final Logger LOG = Logger.getLogger(SystemResourceReader.class);

	/**
	 * 将xml文件monitor-resource-config.xml读取到Map<String, List<XXXSystemResource>>结构中
	 * 
	 * @return Map<String, List<SystemResource>>
	 * @throws Exception
	 */
	public static Map<String, List<SystemResource>> loadResources(String filePath) throws Exception {
		Map<String, List<SystemResource>> systemResources = new HashMap<String, List<SystemResource>>();

		try {
			File f = new File(filePath);
			if (!f.exists()) {
				throw new RuntimeException("system resource config file not found, " + filePath);
			}
			SAXReader reader = new SAXReader();
			// 禁止加载外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = reader.read(f);
			Element root = doc.getRootElement();
			Iterator i = root.elementIterator("Resources");
			while (i.hasNext()) {
				Element resources = (Element) i.next();
				String type = resources.attributeValue("type");
				// 校验type
				if (StringUtils.isEmpty(type)) {
					throw new RuntimeException("system resource type must not be empty");
				}
				// 提取相应类型的系统资源
				List<SystemResource> list = parseResources(type, resources);
				// Groups with no Resource children are left out, so the caller never sees an empty
				// list; a repeated type replaces the earlier group.
				if (CollectionUtils.isNotEmpty(list)) {
					systemResources.put(type, list);
				}
			}
		} catch (Exception e) {
			// Every exception ends here, including the missing-file and empty-type ones thrown
			// above. A bad file therefore yields an empty or partial map: if the second of three
			// Resources has no type, only the first group is returned.
			LOG.error(e, e);
		}
		return systemResources;
	}

	/**
	 * 解析具体的XXXSystemResources
	 * 
	 * @param type      mysql/redis/solr等系统资源类型
	 * @param resources Resources为type=xxx的XMLElement
	 * @return
	 */
	private static List<SystemResource> parseResources(String type, Element resources) {
		List<SystemResource> systemResources = new ArrayList<SystemResource>();
		Iterator i = resources.elementIterator("Resource");
		while (i.hasNext()) {
			Element resource = (Element) i.next();
			String userName = "";
			String password = "";
			String host = "";
			// attributeValue gives null for an absent attribute. NumberUtils.toInt turns a missing
			// or non-numeric port into 0, so port="abc" becomes 0.
			int port = 0;
			// type is compared ignoring case, so MYSQL and mysql both build a MySQLResource; the
			// key stored by loadResources keeps the case as written.
			if ("mysql".equalsIgnoreCase(type)) {
				userName = resource.attributeValue("userName");
				password = resource.attributeValue("password");
				host = resource.attributeValue("host");
				port = NumberUtils.toInt(resource.attributeValue("port"));
				String database = resource.attributeValue("database");
				MySQLResource mysqlSystemResource = new MySQLResource(database);
				mysqlSystemResource.setHost(host);
				mysqlSystemResource.setPort(port);
				mysqlSystemResource.setPassword(password);
				mysqlSystemResource.setUserName(userName);
				systemResources.add(mysqlSystemResource);
			} else if ("redis".equalsIgnoreCase(type)) {
				host = resource.attributeValue("host");
				port = NumberUtils.toInt(resource.attributeValue("port"));
				RedisResource redisSystemResource = new RedisResource();
				redisSystemResource.setHost(host);
				redisSystemResource.setPort(port);
				systemResources.add(redisSystemResource);
			} else if ("solr".equalsIgnoreCase(type)) {
				host = resource.attributeValue("host");
				port = NumberUtils.toInt(resource.attributeValue("port"));
				String coreName = resource.attributeValue("coreName");
				SolrResource systemResource = new SolrResource();
				systemResource.setHost(host);
				systemResource.setPort(port);
				systemResource.setCoreName(coreName);
				systemResources.add(systemResource);
			} else {
				// An unknown type stops at its first Resource child. loadResources catches the
				// exception, so earlier groups are kept but later ones are never read. An unknown
				// type with no Resource children passes without error.
				throw new RuntimeException("invalid system resource type " + type);
			}
		}
		return systemResources;
	}

}
