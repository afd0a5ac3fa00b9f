// Stand-in for rx2dnssd's Rx2DnssdBindable (com.github.druk.rx2dnssd), which no registry serves. It
// hands on to jmDNS (org.jmdns:jmdns), bound to the address in the system property
// "rx2dnssd.address" (default 127.0.0.1, the loopback, where the display stand-in advertises).
// browse emits found and lost services; resolve adds host name and port; queryRecords adds the
// addresses. A service that does not resolve within RESOLVE_TIMEOUT_MS is dropped.
package com.github.druk.rx2dnssd;

import android.content.Context;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Maybe;

public class Rx2DnssdBindable {
    public static final String ADDRESS_PROPERTY = "rx2dnssd.address";
    private static final long RESOLVE_TIMEOUT_MS = 3000;

    public Rx2DnssdBindable(Context context) {
    }

    /**
     * Browses for {@code regType} (e.g. "_http._tcp.") in {@code domain} (e.g. "local.") until the
     * subscription ends, which closes the jmDNS instance.
     */
    public Flowable<BonjourService> browse(String regType, String domain) {
        String type = regType + domain;
        return Flowable.create(emitter -> {
            InetAddress address = InetAddress.getByName(System.getProperty(ADDRESS_PROPERTY, "127.0.0.1"));
            JmDNS jmdns = JmDNS.create(address);
            ServiceListener listener = new ServiceListener() {
                @Override
                public void serviceAdded(ServiceEvent event) {
                    emitter.onNext(new BonjourService(jmdns, event.getName(), regType, domain, false,
                            null, 0, Collections.emptyList()));
                }

                @Override
                public void serviceRemoved(ServiceEvent event) {
                    emitter.onNext(new BonjourService(jmdns, event.getName(), regType, domain, true,
                            null, 0, Collections.emptyList()));
                }

                @Override
                public void serviceResolved(ServiceEvent event) {
                    // resolve() asks for the details itself.
                }
            };
            emitter.setCancellable(() -> {
                jmdns.removeServiceListener(type, listener);
                jmdns.close();
            });
            jmdns.addServiceListener(type, listener);
        }, BackpressureStrategy.BUFFER);
    }

    /** Adds host name and port to found services; lost ones pass as they are. */
    public FlowableTransformer<BonjourService, BonjourService> resolve() {
        return upstream -> upstream.concatMapMaybe(service -> {
            if (service.isLost()) {
                return Maybe.just(service);
            }
            ServiceInfo info = info(service);
            return info == null ? Maybe.empty() : Maybe.just(new BonjourService(service.jmdns,
                    service.getServiceName(), service.getRegType(), service.getDomain(), false,
                    info.getServer(), info.getPort(), service.getInetAddresses()));
        });
    }

    /** Adds the addresses to resolved services; lost ones pass as they are. */
    public FlowableTransformer<BonjourService, BonjourService> queryRecords() {
        return upstream -> upstream.concatMapMaybe(service -> {
            if (service.isLost()) {
                return Maybe.just(service);
            }
            ServiceInfo info = info(service);
            return info == null || info.getInetAddresses().length == 0 ? Maybe.empty()
                    : Maybe.just(new BonjourService(service.jmdns, service.getServiceName(),
                    service.getRegType(), service.getDomain(), false, service.getHostname(),
                    service.getPort(), Arrays.asList(info.getInetAddresses())));
        });
    }

    private static ServiceInfo info(BonjourService service) {
        return service.jmdns.getServiceInfo(service.getRegType() + service.getDomain(), service.getServiceName(),
                RESOLVE_TIMEOUT_MS);
    }
}
