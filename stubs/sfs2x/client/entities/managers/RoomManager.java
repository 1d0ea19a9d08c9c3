// Stand-in for the SmartFox 2X client's room manager (sfs2x.client.entities.managers): the rooms
// the game server has told the client of.
package sfs2x.client.entities.managers;

import java.util.HashMap;
import java.util.Map;

import sfs2x.client.entities.Room;

public class RoomManager {
    private final Map<String, Room> rooms = new HashMap<>();

    /** Called by the game server when it places the user in a room. */
    public void addRoom(Room room) {
        rooms.put(room.getName(), room);
    }

    /** Null when the client knows no room of that name. */
    public Room getRoomByName(String name) {
        return rooms.get(name);
    }
}
