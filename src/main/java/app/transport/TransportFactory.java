/*
 * Creates a named Transport for a payload type with a Transformer and an Encoding.
 */
package app.transport;

public interface TransportFactory {
    Transport createTransport(String name, Class payloadType, com.google.android.datatransport.Transformer transform, com.google.android.datatransport.Encoding encoder);
}
