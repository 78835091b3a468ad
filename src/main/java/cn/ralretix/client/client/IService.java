/*
 * Callback that receives each non-heartbeat text line sent by the server.
 */
package cn.ralretix.client.client;

public interface IService {
    void service(String msg);
}
