/*
 * Reads a plain-text config line by line and copies the values of lines starting with "keys=",
 * "port=" and "host=" into Client's static fields.
 */
package cn.ralretix.client.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ReadFile {

    /**
     * 以行为单位读取文件，常用于读面向行的格式化文件
     *
     * @param fileName 文件名
     */
    public static void readFileByLines(String fileName) {
        File file = new File(fileName);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                // substring(5) drops the five-character prefix, so "port=7091" yields 7091; when a
                // key appears more than once, the last line wins.
                if (tempString.startsWith("keys=")) {
                    Client.appKey = tempString.substring(5);
                }
                if (tempString.startsWith("port=")) {
                    // A non-numeric port throws NumberFormatException, which escapes the
                    // IOException catch and reaches the Client constructor.
                    Client.PORT = Integer.parseInt(tempString.substring(5));
                }
                if (tempString.startsWith("host=")) {
                    Client.HOSTNAME = tempString.substring(5);
                }
            }
            reader.close();
        } catch (IOException e) {
            System.out.println("读取配置文件错误");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
    }
}
