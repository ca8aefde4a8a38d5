package android.net;

/**
 * The result of a DHCP lease on an interface (a framework class of Android 4, absent from later
 * releases): addresses in dotted IPv4 form, null when unknown.
 */
public class DhcpInfoInternal {
    public String ipAddress;
    public String serverAddress;
}
