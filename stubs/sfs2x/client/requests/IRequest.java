// Stand-in for the SmartFox 2X client's sfs2x.client.requests.IRequest: a request the client
// sends to the game server.
package sfs2x.client.requests;

public interface IRequest {
}
