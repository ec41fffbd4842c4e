package app.dorritix;

/**
 * Stand-in for the app store's licence-check client (the store itself can't be had here): the
 * identity of this installation that a request carries.
 */
public class ClientIdentity {
    final byte[] key;
    final String packageName;
    final String deviceId;

    public ClientIdentity(byte[] key, String packageName, String deviceId) {
        this.key = key;
        this.packageName = packageName;
        this.deviceId = deviceId;
    }
}
