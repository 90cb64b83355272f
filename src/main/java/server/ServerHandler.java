/*
 * Central server state that every client thread reaches through one lazily created instance. It
 * holds online connections by user id, messages queued for offline users, and the persisted user
 * data loaded at construction. Creating it also starts a listener thread that accepts connections
 * on port 1234 and starts a ClientHandler for each. A send either writes straight to the
 * recipient's socket or queues the message and attempts a push, and the queue is drained when the
 * recipient logs in. Registration and device registration save the whole data set each time.
 */
package server;

import com.google.gson.Gson;

import data.PermanentUserData;
import data.SocketInfo;
import data.User;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import message.MessageReceive;
import message.MessageSend;
import message.MessageState;

import notification.PushDequeuer;

public class ServerHandler {
    /**
     * Online users only: filled on login or registration, emptied when a connection closes.
     */
    private HashMap<Integer, SocketInfo> userSocketInfos;
    /**
     * Kept only in memory, so queued messages do not survive a restart.
     */
    private HashMap<Integer, ArrayList<MessageReceive>> userMessages;
    private PermanentUserData permanentUserData;
    private static ServerHandler singleton;

    /**
     * The first caller triggers loading the data file and starting the listener thread.
     */
    public static ServerHandler getSingleton() {
        if (singleton == null) {
            singleton = new ServerHandler();
        }
        return singleton;
    }

    private ServerHandler() {
        userSocketInfos = new HashMap<>();
        userMessages =  new HashMap<>();
        permanentUserData = DataController.getSingleton().LoadData();

        // Accepting runs on its own non-daemon thread, so the constructor returns and the JVM
        // keeps running after main ends.
        new Handler().start();
    }

    private class Handler extends Thread {
        public void run() {
            // If port 1234 cannot be bound, the outer catch prints the error and the listener
            // thread ends.
            try {
                // server is listening on port 1234
                ServerSocket serverSocket = new ServerSocket(1234);
                Socket socket;

                // running infinite loop for getting
                // client request
                while (true) {
                    socket = null;

                    try {
                        // socket object to receive incoming client requests
                        socket = serverSocket.accept();

                        System.out.println("A new client is connected : " + socket);

                        // create a new thread object
                        Thread t = new ClientHandler(socket);

                        // Invoking the start() method
                        t.start();

                    } catch (Exception e) {
                        // A failed accept or handler setup is printed, and the loop keeps
                        // accepting.
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A later login for the same id replaces the earlier connection's entry.
     */
    public void AddUserSocketInfo(int userId, SocketInfo socketInfo) {
        userSocketInfos.put(userId,socketInfo);
    }

    public void RemoveUserSocketInfo(int userId) {
        if(userSocketInfos.containsKey(userId)) {
            userSocketInfos.remove(userId);
        }
    }

    public void AddUserDeviceRegistration(int userId,String registrationId){
        // Replaces any earlier registration for this user and then saves all data; the save result
        // is ignored.
        permanentUserData.userDeviceRegistrations.put(userId,registrationId);
        DataController.getSingleton().SaveData(permanentUserData);
    }

    public MessageState SendMessage(int fromUserId,MessageSend messageSend){
        int toUserId = messageSend.toUserId;
        // A message to oneself is reported as Sent without being written or queued.
        if(fromUserId == toUserId)
            return MessageState.Sent;

        // Both ids must be registered. Otherwise the result is Fail, including for a sender still
        // at -1 because the connection has not logged in.
        if(permanentUserData.userInfos.containsKey(toUserId) && permanentUserData.userInfos.containsKey(fromUserId)) {
            User fromUser = permanentUserData.userInfos.get(fromUserId);
            MessageReceive messageReceive = new MessageReceive(fromUser, messageSend.message);
            if (userSocketInfos.containsKey(toUserId)) {
                SocketInfo socketInfo = userSocketInfos.get(toUserId);
                try {
                    // An online recipient gets a single MessageReceive, not the MessageReceives
                    // batch used at login.
                    socketInfo.dataOutputStream.write(new Gson().toJson(messageReceive).getBytes());
                    return MessageState.Sent;
                } catch (Exception e) {
                    e.printStackTrace();
                    return MessageState.Fail;
                }
            } else {
                // Offline recipient: the message joins that user's queue. The push result is
                // ignored, so WillBeSent is returned even without a device registration.
                if (!userMessages.containsKey(toUserId))
                    userMessages.put(toUserId, new ArrayList<>());
                userMessages.get(toUserId).add(messageReceive);
                // The push body is the sender's name and surname joined by a space.
                PushDequeuer.getSingleton().SendPush(toUserId,"Bir yeni mesaj",fromUser.name + " " + fromUser.surname);
                return MessageState.WillBeSent;
            }
        }
        return MessageState.Fail;
    }

    public ArrayList<MessageReceive> getUserMessages(int userId) {
        // Creates an empty queue on first access, so ClearUserMessages can rely on the entry after
        // this call.
        if (!userMessages.containsKey(userId))
            userMessages.put(userId, new ArrayList<>());
        return userMessages.get(userId);
    }

    public void ClearUserMessages(int userId){
        // Needs an earlier getUserMessages call for this id; otherwise get returns null.
        userMessages.get(userId).clear();
    }

    public boolean RegisterUser(String username,String name,String surname) {
        if (permanentUserData.usernameIdMap.containsKey(username))
            return false;
        // Ids follow the map size: with two registered users the next id is 3. Nothing here
        // removes usernames, so size+1 is always unused.
        int userId = permanentUserData.usernameIdMap.size()+1;
        permanentUserData.usernameIdMap.put(username,userId);
        permanentUserData.userInfos.put(userId, new User(userId, name, surname));
        // The whole data set is rewritten on each registration, and the save result is ignored.
        DataController.getSingleton().SaveData(permanentUserData);
        return true;
    }

    public int getUserIdByUsername(String username) {
        // For an unknown username, get returns null, and unboxing it into int throws
        // NullPointerException.
        int userId = permanentUserData.usernameIdMap.get(username);
        return userId;
    }

    public ArrayList<User> getUsers(){
        ArrayList<User> users = new ArrayList<>();
        // Builds a new list, so callers can change it without touching the stored map; the User
        // objects themselves are the stored ones.
        for (Map.Entry<Integer,User> entry: permanentUserData.userInfos.entrySet()) {
            users.add(entry.getValue());
        }
        return users;
    }

    public String getUserDeviceRegistrationById(int userId) {
        if(permanentUserData.userDeviceRegistrations.containsKey(userId))
            return permanentUserData.userDeviceRegistrations.get(userId);
        else
            return null;
    }
}
