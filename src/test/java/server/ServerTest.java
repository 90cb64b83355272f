/*
 * Integration tests that drive the chat server over TCP on localhost port 1234 with JSON messages,
 * each tagged with its class name in a "type" field. The helpers build on one another: connect
 * retries until the server listens, send writes one message and pauses, read gathers bytes until
 * they parse as one JSON object, ask pairs the two, and register and leave open a connection as a
 * new user and close one. User ids are looked up through the server singleton in the same process,
 * and usernames carry a per-run suffix so they never collide with users saved by earlier runs.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import message.MessageDeviceRegistration;
import message.MessageGetUsers;
import message.MessageInit;
import message.MessageRegister;
import message.MessageSend;
import message.MessageState;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class ServerTest {
    /**
     * Base-36 nanosecond time, appended to each username; a taken name would get user_exists
     * instead of register_success.
     */
    private static final String run = Long.toString(System.nanoTime(), 36);

    @BeforeClass
    public static void startServer() {
        // Obtaining the singleton is what the tests rely on to start the server; connect then
        // waits until it accepts.
        ServerHandler.getSingleton();
    }

    private static Socket connect() throws Exception {
        // Up to 51 tries 100 ms apart, about 5 seconds, before the last failure is thrown.
        for (int i = 0; ; i++) {
            try {
                Socket socket = new Socket("localhost", 1234);
                // A 5-second read timeout makes a missing reply fail the test instead of hanging
                // it.
                socket.setSoTimeout(5000);
                return socket;
            } catch (Exception e) {
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    // the server takes one read as one message, so it is given time to read each before the next
    private static void send(Socket socket, Object message) throws Exception {
        JsonObject json = new Gson().toJsonTree(message).getAsJsonObject();
        // The server picks the handler from this field, e.g. "MessageSend" for a MessageSend.
        json.addProperty("type", message.getClass().getSimpleName());
        socket.getOutputStream().write(json.toString().getBytes(StandardCharsets.UTF_8));
        Thread.sleep(200);
    }

    // one reply: read until what came is a whole JSON object
    private static JsonObject read(Socket socket) throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        while (true) {
            // Parsing is retried after each chunk, so a reply split across reads is still
            // assembled; bytes of a second reply in the same read would make parsing fail and keep
            // waiting.
            int n = socket.getInputStream().read(bytes);
            if (n < 0) fail("connection closed before a reply");
            received.write(bytes, 0, n);
            try {
                return JsonParser.parseString(received.toString(StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception e) {
                // not whole yet
            }
        }
    }

    private static JsonObject ask(Socket socket, Object message) throws Exception {
        send(socket, message);
        return read(socket);
    }

    // registers a new user on a new connection, which the server then counts as that user's
    private static Socket register(String username, String name, String surname) throws Exception {
        Socket socket = connect();
        assertEquals("register_success", ask(socket, new MessageRegister(username, name, surname)).get("messageType").getAsString());
        return socket;
    }

    // closes the connection as a client does and waits until the server has closed its side
    private static void leave(Socket socket) throws Exception {
        socket.shutdownOutput();
        // Reading -1 shows the server has closed its side, so it has finished handling the
        // disconnect before the test goes on.
        assertEquals(-1, socket.getInputStream().read());
        socket.close();
        Thread.sleep(100);
    }

    private static int id(String username) {
        return ServerHandler.getSingleton().getUserIdByUsername(username);
    }

    @Test
    public void registerAnswersSuccessThenUserExists() throws Exception {
        try (Socket first = connect(); Socket second = connect()) {
            assertEquals("register_success", ask(first, new MessageRegister("reg" + run, "Ali", "Veli")).get("messageType").getAsString());
            JsonObject again = ask(second, new MessageRegister("reg" + run, "Other", "Name"));
            // A refused registration comes back as a plain "Message" whose messageType tells why.
            assertEquals("Message", again.get("type").getAsString());
            assertEquals("user_exists", again.get("messageType").getAsString());
        }
    }

    @Test
    public void getUsersListsRegisteredUsers() throws Exception {
        try (Socket socket = register("list" + run, "Ayse", "Kaya")) {
            JsonObject reply = ask(socket, new MessageGetUsers());
            assertEquals("MessageUsers", reply.get("type").getAsString());
            JsonObject found = null;
            for (JsonElement user : reply.getAsJsonArray("users")) {
                // The id to look for comes from the server's own username lookup, since the reply
                // lists users by id.
                if (user.getAsJsonObject().get("id").getAsInt() == id("list" + run)) found = user.getAsJsonObject();
            }
            assertNotNull(found);
            assertEquals("Ayse", found.get("name").getAsString());
            assertEquals("Kaya", found.get("surname").getAsString());
        }
    }

    @Test
    public void sendDeliversToOnlineUser() throws Exception {
        try (Socket from = register("from" + run, "Mehmet", "Yilmaz"); Socket to = register("to" + run, "Zeynep", "Demir")) {
            // Only send is used here, since the reply goes to the recipient's socket, not the
            // sender's.
            send(from, new MessageSend(id("to" + run), "merhaba"));
            JsonObject received = read(to);
            assertEquals("MessageReceive", received.get("type").getAsString());
            assertEquals("merhaba", received.get("message").getAsString());
            assertEquals(id("from" + run), received.getAsJsonObject("fromUser").get("id").getAsInt());
            assertEquals("Mehmet", received.getAsJsonObject("fromUser").get("name").getAsString());
            assertEquals("Yilmaz", received.getAsJsonObject("fromUser").get("surname").getAsString());
        }
    }

    @Test
    public void signInHandsOverMessagesQueuedWhileAway() throws Exception {
        try (Socket from = register("qfrom" + run, "Can", "Ak")) {
            // Registered and then disconnected, so the user exists but is offline when the
            // messages arrive.
            leave(register("qto" + run, "Ece", "Su"));
            send(from, new MessageSend(id("qto" + run), "bir"));
            // The GetUsers reply comes after the send has been handled, so it orders the two sends
            // without relying on timing alone.
            ask(from, new MessageGetUsers());
            send(from, new MessageSend(id("qto" + run), "iki"));
            ask(from, new MessageGetUsers());
        }
        try (Socket back = connect()) {
            // Signing in as the offline user answers with every queued message, in the order sent.
            JsonObject queued = ask(back, new MessageInit("qto" + run));
            assertEquals("MessageReceives", queued.get("type").getAsString());
            assertEquals(2, queued.getAsJsonArray("messageReceives").size());
            assertEquals("bir", queued.getAsJsonArray("messageReceives").get(0).getAsJsonObject().get("message").getAsString());
            assertEquals("iki", queued.getAsJsonArray("messageReceives").get(1).getAsJsonObject().get("message").getAsString());
            assertEquals("Can", queued.getAsJsonArray("messageReceives").get(0).getAsJsonObject().getAsJsonObject("fromUser").get("name").getAsString());
            leave(back);
        }
        try (Socket again = connect()) {
            // The reply is not read: if this second sign-in still answered with queued messages,
            // that reply would be read first and the MessageUsers check below would fail, showing
            // the queue was emptied.
            send(again, new MessageInit("qto" + run));
            assertEquals("MessageUsers", ask(again, new MessageGetUsers()).get("type").getAsString());
            leave(again);
        }
    }

    @Test
    public void sendToSelfOrUnknownUserDeliversNothing() throws Exception {
        try (Socket self = register("self" + run, "Ben", "Kendim")) {
            int selfId = id("self" + run);
            // Sending to oneself reports Sent, yet the next reply on the same socket is
            // MessageUsers, so nothing was delivered to the sender.
            assertEquals(MessageState.Sent, ServerHandler.getSingleton().SendMessage(selfId, new MessageSend(selfId, "bana")));
            assertEquals("MessageUsers", ask(self, new MessageGetUsers()).get("type").getAsString());
            // An unknown recipient gives Fail and leaves no message list behind for that id.
            assertEquals(MessageState.Fail, ServerHandler.getSingleton().SendMessage(selfId, new MessageSend(999999, "yok")));
            assertTrue(ServerHandler.getSingleton().getUserMessages(999999).isEmpty());
        }
    }

    @Test
    public void messageToOfflineUserWithDeviceSendsPush() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Copies everything printed to the console into a buffer, so lines printed by the FCM stub
        // in this process can be checked.
        System.setOut(new PrintStream(new OutputStream() {
            public synchronized void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true));
        try (Socket from = register("pfrom" + run, "Deniz", "Kara")) {
            // Starts the stub on the port of FCM_URL, which must be set in the environment for
            // this test.
            fcm.FcmStub.main(new String[]{"" + URI.create(System.getenv("FCM_URL")).getPort()});
            Socket to = register("pto" + run, "Elif", "Ay");
            send(to, new MessageDeviceRegistration("device-" + run));
            // Waits for the device registration to be handled before the user goes offline.
            ask(to, new MessageGetUsers());
            leave(to);
            leave(register("pnone" + run, "Nur", "Gul"));

            send(from, new MessageSend(id("pnone" + run), "cihazsiz"));
            ask(from, new MessageGetUsers());
            // An offline user with no registered device gets no push.
            assertFalse(printed.toString().contains("push to "));

            send(from, new MessageSend(id("pto" + run), "selam"));
            // The stub prints title and body, so this expects the title "Bir yeni mesaj" and the
            // sender's name and surname as body.
            String push = "push to device-" + run + ": Bir yeni mesaj / Deniz Kara";
            // The push may arrive after the send is handled, so the output is polled for up to 5
            // seconds.
            for (int i = 0; i < 50 && !printed.toString().contains(push); i++) Thread.sleep(100);
            assertTrue(printed.toString().contains(push));
        } finally {
            System.setOut(console);
        }
        try (Socket back = connect()) {
            JsonObject queued = ask(back, new MessageInit("pto" + run));
            // The message is queued for sign-in even though a push was also sent.
            assertEquals("selam", queued.getAsJsonArray("messageReceives").get(0).getAsJsonObject().get("message").getAsString());
            leave(back);
        }
    }
}
