/*
 * Extends HttpRequstResult with one more string field, which starts empty.
 */
package cn.zenvavan.pos.sdk.util;

public class QueryCardResult extends HttpRequstResult {
	private String serviceInfo = "";

	public String getServiceInfo() {
		return serviceInfo;
	}

	public void setServiceInfo(String serviceInfo) {
		this.serviceInfo = serviceInfo;
	}
}
