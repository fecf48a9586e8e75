package com.obbedex.services.external.hex;

import java.util.EnumMap;

/**
 * The pay layer's channels, one per method that goes to a provider's app or H5 page; QR codes and
 * SDK coins have pages of their own and no channel here.
 */
public final class ChannelFactory {
    private static final EnumMap<PayMethod, ChannelHandler> CHANNELS = new EnumMap<>(PayMethod.class);

    private ChannelFactory() {
    }

    /** The method's channel, made once until {@link #clear}; null for a method without one. */
    public static synchronized ChannelHandler createChannel(PayMethod method) {
        if (method != PayMethod.ALIAPPPAY && method != PayMethod.WEIXINH5PAY) {
            return null;
        }
        ChannelHandler channel = CHANNELS.get(method);
        if (channel == null) {
            channel = new ChannelHandler(method);
            CHANNELS.put(method, channel);
        }
        return channel;
    }

    public static synchronized void clear() {
        CHANNELS.clear();
    }
}
