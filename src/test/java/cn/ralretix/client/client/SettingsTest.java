/*
 * Checks that both settings sources, a file read line by line and classpath properties, write the
 * static Client host, port and key.
 */
package cn.ralretix.client.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {

    @Test
    void configFileSetsClientSettingsAndKeepsThemWhenMissing(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("config.properties");
        // The host key appears twice and the later line wins, giving "second"; "keys" sets appKey.
        Files.write(file, List.of("host=first", "port=7100", "keys=key1", "host=second"));
        ReadFile.readFileByLines(file.toString());
        // A missing file must leave the values from the first read unchanged.
        ReadFile.readFileByLines(dir.resolve("missing.properties").toString());
        assertEquals("second", Client.HOSTNAME);
        assertEquals(7100, Client.PORT);
        assertEquals("key1", Client.appKey);

        // A non-numeric port makes readFileByLines throw NumberFormatException.
        Files.write(file, List.of("port=abc"));
        assertThrows(NumberFormatException.class, () -> ReadFile.readFileByLines(file.toString()));
    }

    @Test
    void classpathPropertiesSetClientSettings() {
        // Presetting other values proves that test() overwrote all three fields.
        Client.HOSTNAME = "other";
        Client.PORT = 1;
        Client.appKey = "other";
        PropertiesTest.test();
        assertEquals("localhost", Client.HOSTNAME);
        assertEquals(7090, Client.PORT);
        assertEquals("client1", Client.appKey);
    }
}
