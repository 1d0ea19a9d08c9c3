// Stand-in for the SmartFox 2X client's sfs2x.client.core.SFSEvent: the client's event types.
package sfs2x.client.core;

import java.util.Map;

/**
 * Defines only six event type names, far fewer than SmartFox's own SFSEvent.
 */
public class SFSEvent extends BaseEvent {
    public static final String CONNECTION = "connection";
    public static final String CONNECTION_LOST = "connectionLost";
    public static final String LOGIN = "login";
    public static final String LOGIN_ERROR = "loginError";
    public static final String LOGOUT = "logout";
    public static final String EXTENSION_RESPONSE = "extensionResponse";

    public SFSEvent(String type, Map<String, Object> arguments) {
        super(type, arguments);
    }
}
