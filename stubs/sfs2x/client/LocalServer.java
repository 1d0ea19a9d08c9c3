// Part of the SmartFox 2X client stand-in (sfs2x.client): a game server that runs in this process
// and is reached at a host and port (SmartFox.serve). It answers a client through
// SmartFox.dispatchEvent.
package sfs2x.client;

import sfs2x.client.requests.IRequest;

public interface LocalServer {
    /** A client connects; false refuses the connection. */
    boolean accept(SmartFox client);

    /** A request from a connected client (LoginRequest, ExtensionRequest). */
    void handle(SmartFox client, IRequest request);

    /** The client has disconnected. */
    void disconnected(SmartFox client);
}
