package android.ccdt.net;

import android.net.DhcpInfoInternal;
import android.os.SystemProperties;
import android.text.TextUtils;

/**
 * The box's wired interface, eth0.
 */
public final class EthernetHelper {

	private static final String DHCP_PREFIX = "dhcp.eth0.";

	/**
	 * The DHCP lease of eth0 as the DHCP client published it in the dhcp.eth0.* properties, or
	 * null when eth0 holds no lease (result not "ok").
	 */
	public static DhcpInfoInternal getDhcpInfo() {
		if (!"ok".equals(SystemProperties.get(DHCP_PREFIX + "result"))) {
			return null;
		}
		DhcpInfoInternal info = new DhcpInfoInternal();
		info.ipAddress = property("ipaddress");
		info.serverAddress = property("server");
		return info;
	}

	private static String property(String name) {
		String value = SystemProperties.get(DHCP_PREFIX + name);
		return TextUtils.isEmpty(value) ? null : value;
	}

	private EthernetHelper() {
	}
}
