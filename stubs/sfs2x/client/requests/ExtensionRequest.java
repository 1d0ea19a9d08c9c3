// Stand-in for the SmartFox 2X client's sfs2x.client.requests.ExtensionRequest: a command for the
// game server's extension, in a room or (null) in the zone.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.Room;

public class ExtensionRequest implements IRequest {
    private final String extCmd;
    private final SFSObject params;

    public ExtensionRequest(String extCmd, SFSObject params, Room room) {
        this.extCmd = extCmd;
        this.params = params;
    }

    public String getExtCmd() {
        return extCmd;
    }

    public SFSObject getParams() {
        return params;
    }
}
