// Stand-in for the SmartFox 2X client's sfs2x.client.requests.LoginRequest: logs a user into a
// zone of the game server.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

public class LoginRequest implements IRequest {
    private final String userName;
    private final String zoneName;
    private final SFSObject params;

    public LoginRequest(String userName, String password, String zoneName, SFSObject params) {
        this.userName = userName;
        this.zoneName = zoneName;
        this.params = params;
    }

    public String getUserName() {
        return userName;
    }

    public String getZoneName() {
        return zoneName;
    }

    public SFSObject getParams() {
        return params;
    }
}
