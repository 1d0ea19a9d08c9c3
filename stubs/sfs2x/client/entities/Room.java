// Stand-in for the SmartFox 2X client's sfs2x.client.entities.Room: a room the game server has
// placed the user in.
package sfs2x.client.entities;

public class Room {
    private final String name;

    public Room(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
