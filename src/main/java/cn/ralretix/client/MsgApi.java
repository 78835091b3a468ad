/*
 * Writes one text line to the server over the session that ClientHandler stores when a connection
 * opens, and does nothing before then.
 */
package cn.ralretix.client;

import cn.ralretix.client.client.ClientHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MsgApi {
    private static Logger logger = LoggerFactory.getLogger(MsgApi.class);

    public static void send(String json) {
        if (ClientHandler.session != null)
            ClientHandler.session.write(json);
    }
}
