/*
 * Overrides Client's host, port and app key with values from application.properties on the
 * classpath, which is read as GBK text. Keys that are absent leave the current values untouched.
 */
package cn.ralretix.client.client;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import org.springframework.core.io.ClassPathResource;

public class PropertiesTest {

    static public Properties prop = null;
    /**
     * 获取所有配置的值
     */
    static public void test() {
        // The file is loaded only while prop is null, and clear() at the end empties prop without
        // nulling it, so a second call finds no keys and changes nothing.
        if (prop == null) {
            prop = new Properties();
            // 获取类路径下的配置文件
            try {
                ClassPathResource classPathResource = new ClassPathResource("application.properties");

                // 使用InPutStream流读取properties文件
                try (InputStreamReader reader = new InputStreamReader(classPathResource.getInputStream(), "gbk")) {
                    prop.load(reader);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (prop.getProperty("ip.host") != null) {
            Client.HOSTNAME = prop.getProperty("ip.host");
        }
        if (prop.getProperty("ip.port") != null) {
            // A non-numeric ip.port throws NumberFormatException, which the IOException catch
            // above does not handle.
            Client.PORT = Integer.parseInt(prop.getProperty("ip.port"));
        }
        if (prop.getProperty("ip.keys") != null) {
            Client.appKey = prop.getProperty("ip.keys");
        }
        prop.clear();
    }

}
