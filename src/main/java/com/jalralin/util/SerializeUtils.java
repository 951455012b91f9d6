/*
 * Converts Serializable objects to strings and back by writing them with Java serialization and
 * encoding each byte as two letters from 'a' to 'p'. A null object serializes to "", and a null or
 * empty string deserializes to null. Any failure is rethrown as an IOException carrying only the
 * original message.
 */
package com.jalralin.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Define serialize and deserialze functions
 *
 */
public final class SerializeUtils {

    /**
     * Serialize obj to string if obj implements Serializable interface
     */
    public static String serializeToString(Serializable obj) throws IOException {
        if (obj == null) {
            return "";
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            // Closing flushes the ObjectOutputStream's internal buffer; read before that, the byte
            // array could be incomplete.
            oos.close();
            byte[] bytes = baos.toByteArray();
            return bytesToHex(bytes);
        } catch(Exception ex){
            throw new IOException("Serialization error: " + ex.getMessage());
        }
    }

    /**
     * Deserialize string to object
     */
    public static Object deserializeFromString(String str) throws IOException {

        if (str == null || str.length() == 0) {
            return null;
        }
        try {
            ByteArrayInputStream baos = new ByteArrayInputStream(hexToBytes(str));
            ObjectInputStream oos = new ObjectInputStream(baos);
            Object obj = oos.readObject();
            return obj;
        }catch(Exception ex){
            throw new IOException("Deserialization error: " + ex.getMessage());
        }
    }

    // Each byte becomes two letters 'a' ~ 'p', one per nibble.
    private static String bytesToHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // The byte 0x3C becomes "dm": the high nibble 3 maps to 'd' and the low nibble 12 to
            // 'm'.
            sb.append((char)(((bytes[i] >> 4) & 0xF) + ((int) 'a')));
            sb.append((char)((bytes[i] & 0xF) + ((int) 'a')));
        }
        return sb.toString();
    }

    private static byte[] hexToBytes(String str) {
        // Each pair of letters makes one byte, so an odd-length string throws once the loop reads
        // past the end.
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length(); i+=2) {
            char c = str.charAt(i);
            int ic = (c - ((int) 'a'));
            bytes[i / 2] = (byte)(ic << 4);
            c = str.charAt(i + 1);
            ic = (c - ((int) 'a'));
            // The high nibble goes in first, then the low nibble (0 to 15) is added, which
            // rebuilds the original byte, including negative values.
            bytes[i / 2] += (byte)(ic);
        }
        return bytes;
    }
}
