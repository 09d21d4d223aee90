/*
 * Checks a Solr core by pinging the URL formed from the inherited host and coreName. It returns OK
 * when the status value in the ping response equals OK, ignoring case. Any other status gives FAIL
 * and an exception gives FAIL|message. The client is shut down in finally.
 */
package jallalor.libs.monitor.meta;

import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.apache.solr.client.solrj.response.SolrPingResponse;

public class SolrResource extends AbstractSystemResource {

	private static final Logger LOG = Logger.getLogger(SolrResource.class);

	private String coreName = ""; // SolrCore Name

	public String getCoreName() {
		return coreName;
	}

	public void setCoreName(String coreName) {
		this.coreName = coreName;
	}

	@Override
	public String isNormal() {
		return getConnection();
	}

	/**
	 * 获取连接
	 * 
	 * @return
	 */
	private String getConnection() {
		String rst = FAIL;
		HttpSolrServer server = null;
		try {
			server = new HttpSolrServer(getHost() + "/" + coreName);
			if (server != null) {
				SolrPingResponse rsp = server.ping();
				rst = OK.equalsIgnoreCase(rsp.getResponse().get("status").toString()) ? OK : rst;
			}
		} catch (Exception e) {
			LOG.error(e, e);
			rst = FAIL + "|" + e.getMessage();
		} finally {
			if (server != null) {
				server.shutdown();
				server = null;
			}
		}
		return rst;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("SolrResource [userName=").append(this.getUserName()).append(", password=")
				.append(this.getPassword()).append(", host=").append(this.getHost()).append(", port=")
				.append(this.getPort()).append(", coreName=").append(coreName).append("]").toString();
	}

	@Override
	public String getSystemResourceDesc() {
		return new StringBuilder().append(this.getHost()).append("/").append(this.getCoreName()).toString();
	}

}
