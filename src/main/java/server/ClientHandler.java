/*
 * Serves one client connection on its own thread: it reads raw chunks from the socket, parses each
 * one as JSON and dispatches on the "type" field to ServerHandler for login, registration, user
 * listing, device registration and sending. The connection's user id starts at -1 and is set by a
 * login or a successful registration, and later sends and device registrations use it, so they
 * should come after one of those. Replies and delivered messages go out as JSON bytes on the same
 * output stream. Closing removes the user's entry from ServerHandler.
 */
package server;

import com.google.gson.Gson;

import data.SocketInfo;
import data.User;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

import message.Message;
import message.MessageDeviceRegistration;
import message.MessageGetUsers;
import message.MessageHeader;
import message.MessageInit;
import message.MessageReceive;
import message.MessageReceives;
import message.MessageRegister;
import message.MessageSend;
import message.MessageType;
import message.MessageUsers;

public class ClientHandler extends Thread {
    private final DataInputStream dataInputStream;
    private final DataOutputStream dataOutputStream;
    private final Socket socket;
    private final SocketInfo socketInfo;
    /**
     * -1 until MessageInit or a successful registration sets it; ids assigned by RegisterUser
     * start at 1.
     */
    private int userId;

    public ClientHandler(Socket socket) throws IOException {
        this.userId = -1;
        this.socket = socket;
        this.dataInputStream = new DataInputStream(socket.getInputStream());
        this.dataOutputStream = new DataOutputStream(socket.getOutputStream());
        // Built once and handed to ServerHandler on login or registration, so other users'
        // messages can be written to this client's output stream.
        this.socketInfo= new SocketInfo(dataInputStream,dataOutputStream,socket,this);
    }

    public void CloseConnection() throws IOException {
        dataInputStream.close();
        dataInputStream.close();
        socket.close();
        this.interrupt();
        // If userId is still -1, no entry was ever added, and the removal finds nothing.
        ServerHandler.getSingleton().RemoveUserSocketInfo(userId);
    }

    @Override
    public void run() {
        // Loops until an empty read. IOExceptions are printed and reading continues.
        while (true) {
            try {
                // receive the next message from client
                byte[] bytes = new byte[1024];
                // Each read is taken as one complete message of at most 1024 bytes. The returned
                // byte count is not used, so the unfilled tail of the buffer stays zero.
                dataInputStream.read(bytes);
                // Decodes with the platform default charset. trim removes every char at or below a
                // space, which strips the trailing zero bytes, so a read that fills nothing yields
                // an empty string.
                String received = new String(bytes).trim();
                // An empty result, such as after the client closes its end, closes this connection
                // and leaves the loop.
                if (received.isEmpty()) {
                    System.out.println("Client " + this.socket + " sends exit...");
                    System.out.println("Closing this connection.");
                    CloseConnection();
                    System.out.println("Connection closed");
                    break;
                } else {
                    // Only "type" is read here. If the JSON omits it, the constructor's default
                    // "MessageHeader" stays and no branch matches, so the message is ignored.
                    MessageHeader messageHeader = new Gson().fromJson(received, MessageHeader.class);
                    if (messageHeader.type.equals(MessageSend.class.getSimpleName())) {
                        MessageSend messageSend = new Gson().fromJson(received, MessageSend.class);
                        // The MessageState returned by SendMessage is not reported back to the
                        // sender.
                        ServerHandler.getSingleton().SendMessage(userId,messageSend);
                    } else if (messageHeader.type.equals(MessageInit.class.getSimpleName())) {
                        MessageInit messageInit = new Gson().fromJson(received, MessageInit.class);
                        // An unknown username makes getUserIdByUsername throw
                        // NullPointerException, which is not an IOException, so it leaves run.
                        userId = ServerHandler.getSingleton().getUserIdByUsername(messageInit.username);
                        ServerHandler.getSingleton().AddUserSocketInfo(userId,socketInfo);
                        // getUserMessages creates an empty queue when none exists, and
                        // ClearUserMessages below depends on that entry being present.
                        ArrayList<MessageReceive> messageReceives = ServerHandler.getSingleton().getUserMessages(userId);
                        if(!messageReceives.isEmpty()){
                            // Offline messages go out in one MessageReceives batch and only when
                            // there is at least one.
                            socketInfo.dataOutputStream.write(new Gson().toJson(new MessageReceives(messageReceives)).getBytes());
                        }
                        // Clearing comes after the write, so queued messages stay stored until
                        // they have been written once.
                        ServerHandler.getSingleton().ClearUserMessages(userId);
                    } else if (messageHeader.type.equals(MessageRegister.class.getSimpleName())) {
                        MessageRegister messageRegister = new Gson().fromJson(received, MessageRegister.class);
                        // RegisterUser returns false when the username is taken; the reply then
                        // carries user_exists and userId keeps its previous value.
                        boolean result = ServerHandler.getSingleton().RegisterUser(messageRegister.username,messageRegister.name,messageRegister.surname);
                        if(result){
                            // On success the new id is looked up and the socket is registered, as
                            // in a login, so the client can send at once.
                            userId = ServerHandler.getSingleton().getUserIdByUsername(messageRegister.username);
                            ServerHandler.getSingleton().AddUserSocketInfo(userId,socketInfo);
                            socketInfo.dataOutputStream.write(new Gson().toJson(new Message(MessageType.register_success)).getBytes());
                        }
                        else {
                            socketInfo.dataOutputStream.write(new Gson().toJson(new Message(MessageType.user_exists)).getBytes());
                        }
                    } else if (messageHeader.type.equals(MessageGetUsers.class.getSimpleName())) {
                        ArrayList<User> users = ServerHandler.getSingleton().getUsers();
                        // The full user list is wrapped in MessageUsers and written as one JSON
                        // chunk.
                        socketInfo.dataOutputStream.write(new Gson().toJson(new MessageUsers(users)).getBytes());
                    } else if (messageHeader.type.equals(MessageDeviceRegistration.class.getSimpleName())) {
                        MessageDeviceRegistration messageDeviceRegistration = new Gson().fromJson(received, MessageDeviceRegistration.class);
                        // Uses the current userId, so before any login the registration is stored
                        // under -1; it is then saved to disk.
                        ServerHandler.getSingleton().AddUserDeviceRegistration(userId,messageDeviceRegistration.registrationId);
                    }
                }
            } catch (IOException e) {
                // Only IOException is caught here; any other exception ends the thread.
                e.printStackTrace();
            }
        }
    }
}
