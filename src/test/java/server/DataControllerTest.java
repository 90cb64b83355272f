/*
 * Checks that DataController saves user data to app_data.dat in a form where a username is not
 * readable, and loads back the same users, username map and device registrations. Any existing
 * data file is moved aside first and put back afterwards, so the test starts from no file and
 * leaves the real data as it was.
 */
package server;

import data.PermanentUserData;
import data.User;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

import static org.junit.Assert.*;

public class DataControllerTest {
    @Test
    public void savedDataLoadsBackEncrypted() throws Exception {
        Path file = Path.of("app_data.dat");
        Path kept = Path.of("app_data.dat.kept");
        boolean existed = Files.exists(file);
        // Moving the file aside makes the first LoadData see no file at all.
        if (existed) Files.move(file, kept, StandardCopyOption.REPLACE_EXISTING);
        try {
            // With no file present, loading is expected to give empty maps rather than null or an
            // error.
            PermanentUserData empty = DataController.getSingleton().LoadData();
            assertTrue(empty.userInfos.isEmpty() && empty.usernameIdMap.isEmpty() && empty.userDeviceRegistrations.isEmpty());

            PermanentUserData data = new PermanentUserData();
            data.userInfos.put(1, new User(1, "Ahmet", "Sari"));
            data.usernameIdMap.put("ahmet_sari", 1);
            data.userDeviceRegistrations.put(1, "device-1");
            assertTrue(DataController.getSingleton().SaveData(data));
            // The username is absent from the raw bytes, which shows the saved file is not plain
            // text.
            assertFalse(new String(Files.readAllBytes(file)).contains("ahmet_sari"));

            PermanentUserData loaded = DataController.getSingleton().LoadData();
            assertEquals("Ahmet", loaded.userInfos.get(1).name);
            assertEquals("Sari", loaded.userInfos.get(1).surname);
            assertEquals(1, loaded.userInfos.get(1).id);
            assertEquals(Integer.valueOf(1), loaded.usernameIdMap.get("ahmet_sari"));
            assertEquals("device-1", loaded.userDeviceRegistrations.get(1));
        } finally {
            Files.deleteIfExists(file);
            if (existed) Files.move(kept, file);
        }
    }
}
