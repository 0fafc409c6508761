package app.transport;

public interface TransportFactory {
    /**
     * Builds a named transport for one payload type with its transformer and encoder.
     */
    Transport createTransport(String name, Class payloadType, Transformer transform, Encoder encoder);
}
