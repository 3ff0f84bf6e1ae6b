/*
 * Builds a BleSession from the given settings, policy, executor and channel provider. Each call
 * creates fresh fragmenter, reassembler, fragment queue and controller instances, so sessions
 * share only the passed-in objects.
 */
package app.keystore;

public class SessionFactory {

    public BleTransport createSession(final ConnectionSettings connectionSettings,
                                      final DevicePolicy devicePolicy,
                                      final TaskExecutor executor,
                                      final ChannelProvider channelProvider) {
        return new BleSession(devicePolicy,
                new ApduFragmenter(),
                channelProvider,
                executor,
                connectionSettings,
                new ProtocolV1Reassembler(),
                new ApduFragmentQueue(),
                new SessionController());
    }
}
