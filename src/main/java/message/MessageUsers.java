/*
 * Reply listing every registered user in answer to MessageGetUsers, in HashMap iteration order.
 */
package message;

import data.User;

import java.util.ArrayList;

public class MessageUsers extends MessageHeader{
    public ArrayList<User> users;

    public MessageUsers() {
    }

    public MessageUsers(ArrayList<User> users) {
        this.users = users;
    }
}
