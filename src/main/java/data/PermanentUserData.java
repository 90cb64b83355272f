/*
 * Persistent user state kept as three maps keyed by user id or username. ServerHandler changes
 * these maps in place, and DataController writes the whole object as JSON.
 */
package data;

import java.io.Serializable;
import java.util.HashMap;

public class PermanentUserData implements Serializable {
    public HashMap<Integer,User> userInfos;
    /**
     * Maps each username to its numeric id, which keys userInfos and userDeviceRegistrations.
     */
    public HashMap<String,Integer> usernameIdMap;
    public HashMap<Integer,String> userDeviceRegistrations;

    public PermanentUserData() {
        userInfos = new HashMap<>();
        usernameIdMap = new HashMap<>();
        userDeviceRegistrations = new HashMap<>();
    }

    public PermanentUserData(HashMap<Integer, User> userInfos, HashMap<String, Integer> usernameIdMap, HashMap<Integer, String> userDeviceRegistrations) {
        this.userInfos = userInfos;
        this.usernameIdMap = usernameIdMap;
        this.userDeviceRegistrations = userDeviceRegistrations;
    }
}
