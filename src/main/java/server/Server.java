package server;

import java.io.IOException;

/**
 * Entry point; getSingleton's first call builds ServerHandler, which loads data and starts
 * listening.
 */
public class Server {

    // Driver code
    public static void main(String[] args) throws IOException {
        System.out.println("Server is up");

        ServerHandler.getSingleton();
    }

}
