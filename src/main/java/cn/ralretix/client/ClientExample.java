package cn.ralretix.client;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import cn.ralretix.client.client.Client;
import cn.ralretix.client.client.PropertiesTest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Example start: connects with the settings files, logs every line received and sends every line
 * typed on standard input.
 */
public class ClientExample {
    private static Logger logger = LoggerFactory.getLogger(ClientExample.class);

    public static void main(String[] args) throws Exception {
        // 先读类路径下的配置，再由 Client 读取配置文件
        PropertiesTest.test();
        Client client = new Client(msg -> logger.info("收到消息:{}", msg));
        client.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            MsgApi.send(line);
        }
    }
}
