/*
 * Stores and loads PermanentUserData in app_data.dat. The object becomes JSON through Gson, passes
 * through EncryptionManager, and is written as one serialized String; loading reverses these steps
 * in order. Any failure during loading yields empty data, and any failure during saving yields
 * false.
 */
package server;

import com.google.gson.Gson;

import data.PermanentUserData;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DataController {
    /**
     * A relative path, so the file is resolved against the process's working directory.
     */
    private final String fileName = "app_data.dat";
    private static DataController singleton;

    public static DataController getSingleton() {
        if (singleton == null) {
            singleton = new DataController();
        }
        return singleton;
    }

    public PermanentUserData LoadData() {
        PermanentUserData permanentUserData;
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(fileName));
            // readObject returns the stored String, and concatenating it with "" gives a String
            // without a cast before decryption.
            String appDataJson = EncryptionManager.getDecrypted(objectInputStream.readObject() + "");
            // Gson rebuilds the Integer map keys from the JSON string keys using the declared
            // field types.
            permanentUserData = new Gson().fromJson(appDataJson, PermanentUserData.class);
            objectInputStream.close();
        } catch (Exception e) {
            // A missing, unreadable or unparsable file all start the server with no users.
            permanentUserData = new PermanentUserData();
        }
        return permanentUserData;
    }

    public boolean SaveData(PermanentUserData permanentUserData) {
        try {
            // Opening the stream truncates the file, so each save replaces everything stored
            // before.
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(fileName));
            String userDataJson = new Gson().toJson(permanentUserData);
            String encryptedJson = EncryptionManager.getEncrypted(userDataJson);
            objectOutputStream.writeObject(encryptedJson);
            objectOutputStream.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
