/*
 * Holds per-connection tuning values parsed from a comma-separated options string, with a fixed
 * default for each key that is absent.
 */
package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.util.ValueParser;

public final class ConnectionSettings
{
    int maxDelayedAcks;
    int sendMaxPerPacket;
    SessionFactory congestionConfig;
    int remoteSendPerReceived;
    int remoteSendMax;
    int maxRtt;
    int minRtt;
    int ackTimeout;
    int debugMask;
    int dropProbability;
    short maxTcpPacketSize;
    int maxOutstandingSender;
    int maxOutstandingReceiver;

    /**
     * Builds a new instance on each call. Several keys differ from the field names
     * (sendMaxForEachRemotePacket, remoteSendForEachReceived10, lower-case maxtcppacketsize), so
     * lookups must use these exact strings.
     */
    static ConnectionSettings parse(String options, short defaultMTU)
    {
        HashArrayMap map = ValueParser.parseStringMap(options, ',');
        ConnectionSettings settings = new ConnectionSettings();
        
        settings.maxDelayedAcks = ValueParser.getIntOr(map, "maxDelayedAcks", 2);      
        settings.sendMaxPerPacket = ValueParser.getIntOr(map, "sendMaxForEachRemotePacket", 8);
        // The congestion factory reads its own options from the same parsed map.
        settings.congestionConfig = FlowControlFactory.createFlowControl(map);
        settings.remoteSendPerReceived = ValueParser.getIntOr(map, "remoteSendForEachReceived10", 20);
        settings.remoteSendMax = ValueParser.getIntOr(map, "remoteSendMax", 5);
        settings.maxRtt = ValueParser.getIntOr(map, "maxRtt", 2000);
        settings.minRtt = ValueParser.getIntOr(map, "minRtt", 500);
        settings.ackTimeout = ValueParser.getIntOr(map, "ackTimeout", 200);
        // Integer.MIN_VALUE marks that no mask was given; ReceiverSession applies the mask only
        // when the value differs from it.
        settings.debugMask = ValueParser.getIntOr(map, "debugMask", Integer.MIN_VALUE);     
        settings.dropProbability = ValueParser.getIntOr(map, "dropProbability", 0);
        // The value is narrowed to short, so anything above 32767 wraps around.
        settings.maxTcpPacketSize = (short) ValueParser.getIntOr(map, "maxtcppacketsize", defaultMTU); 
        settings.maxOutstandingSender = ValueParser.getIntOr(map, "maxOutstandingSender", 2048);
        settings.maxOutstandingReceiver = ValueParser.getIntOr(map, "maxOutstandingReceiver", 8192);
        return settings;
    }
}
