/*
 * Serializable record of a user's numeric id, name and surname; the empty constructor leaves id 0
 * and names null.
 */
package data;

import java.io.Serializable;

public class User implements Serializable {
    public int id;
    public String name;
    public String surname;

    public User() {
    }

    public User(int id, String name, String surname) {
        this.id = id;
        this.name = name;
        this.surname = surname;
    }
}
