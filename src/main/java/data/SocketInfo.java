/*
 * Bundles one client connection's socket, its two data streams and the ClientHandler thread
 * serving it, so ServerHandler can reach a user by id.
 */
package data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import server.ClientHandler;

public class SocketInfo {
    public DataInputStream dataInputStream;
    /**
     * ServerHandler.SendMessage writes other users' messages to this stream.
     */
    public DataOutputStream dataOutputStream;
    public Socket socket;
    public ClientHandler clientHandler;

    public SocketInfo() {
    }

    public SocketInfo(DataInputStream dataInputStream, DataOutputStream dataOutputStream, Socket socket, ClientHandler clientHandler) {
        this.dataInputStream = dataInputStream;
        this.dataOutputStream = dataOutputStream;
        this.socket = socket;
        this.clientHandler = clientHandler;
    }
}
