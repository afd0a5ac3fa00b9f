// Stand-in for rx2dnssd's BonjourService (com.github.druk.rx2dnssd), which no registry serves: one
// DNS-SD service as jmDNS (org.jmdns:jmdns) reports it, filled in step by step by browse, resolve
// and queryRecords of Rx2DnssdBindable.
package com.github.druk.rx2dnssd;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;

import javax.jmdns.JmDNS;

public class BonjourService {
    private final String serviceName;
    private final String regType;
    private final String domain;
    private final boolean lost;
    private final String hostname;
    private final int port;
    private final List<InetAddress> inetAddresses;
    /** The jmDNS instance that found the service; resolve and queryRecords ask it. */
    final JmDNS jmdns;

    BonjourService(JmDNS jmdns, String serviceName, String regType, String domain, boolean lost,
                   String hostname, int port, List<InetAddress> inetAddresses) {
        this.jmdns = jmdns;
        this.serviceName = serviceName;
        this.regType = regType;
        this.domain = domain;
        this.lost = lost;
        this.hostname = hostname;
        this.port = port;
        this.inetAddresses = Collections.unmodifiableList(inetAddresses);
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getRegType() {
        return regType;
    }

    public String getDomain() {
        return domain;
    }

    public boolean isLost() {
        return lost;
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    public List<InetAddress> getInetAddresses() {
        return inetAddresses;
    }

    @Override
    public String toString() {
        return "BonjourService{serviceName='" + serviceName + "', regType='" + regType + "', domain='" + domain
                + "', lost=" + lost + ", hostname='" + hostname + "', port=" + port + ", inetAddresses=" + inetAddresses + '}';
    }
}
