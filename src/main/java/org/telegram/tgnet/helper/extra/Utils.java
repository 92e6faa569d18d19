package org.telegram.tgnet.helper.extra;

import android.util.Base64;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    public static String decryptAES(String encrypted) throws Exception {
        // IV, key and cipher transformation are each assembled byte by byte from shifted ints
        String iv = new Object() {
           int value;

          public String toString() {
         value = 291065972; byte[] bytes = new byte[16]; bytes[0] = (byte) (value >>> 16); value = -821659107; bytes[1] = (byte) (value >>> 3); value = 667524945; bytes[2] = (byte) (value >>> 24); value = -430638551; bytes[3] = (byte) (value >>> 21); value = -1322168778; bytes[4] = (byte) (value >>> 23); value = 57402974; bytes[5] = (byte) (value >>> 19); value = -1452232762; bytes[6] = (byte) (value >>> 21); value = 1209959450; bytes[7] = (byte) (value >>> 15); value = 1517653084; bytes[8] = (byte) (value >>> 5); value = 629680904; bytes[9] = (byte) (value >>> 24); value = -1264292739; bytes[10] = (byte) (value >>> 13); value = 1613321443; bytes[11] = (byte) (value >>> 4); value = 2019584556; bytes[12] = (byte) (value >>> 5); value = -1798308874; bytes[13] = (byte) (value >>> 14); value = 657164354; bytes[14] = (byte) (value >>> 21); value = -1903971052; bytes[15] = (byte) (value >>> 7); return new String(bytes); }
        }.toString();
        String key = new Object() {
           int value;

          public String toString() {
         value = -402087529; byte[] bytes = new byte[24]; bytes[0] = (byte) (value >>> 2); value = -201362711; bytes[1] = (byte) (value >>> 8); value = 807835876; bytes[2] = (byte) (value >>> 1); value = 569243653; bytes[3] = (byte) (value >>> 13); value = -427473106; bytes[4] = (byte) (value >>> 4); value = 549930570; bytes[5] = (byte) (value >>> 13); value = 609354603; bytes[6] = (byte) (value >>> 12); value = -1381688867; bytes[7] = (byte) (value >>> 21); value = -621124100; bytes[8] = (byte) (value >>> 8); value = -1663687460; bytes[9] = (byte) (value >>> 22); value = -909339745; bytes[10] = (byte) (value >>> 18); value = -655085390; bytes[11] = (byte) (value >>> 7); value = -791774302; bytes[12] = (byte) (value >>> 17); value = 315281835; bytes[13] = (byte) (value >>> 17); value = -1636155340; bytes[14] = (byte) (value >>> 9); value = -1087681590; bytes[15] = (byte) (value >>> 11); value = 1798957151; bytes[16] = (byte) (value >>> 15); value = -397922086; bytes[17] = (byte) (value >>> 14); value = -134604427; bytes[18] = (byte) (value >>> 6); value = 304836546; bytes[19] = (byte) (value >>> 11); value = -23105463; bytes[20] = (byte) (value >>> 8); value = -1126707991; bytes[21] = (byte) (value >>> 1); value = -1727504799; bytes[22] = (byte) (value >>> 6); value = -2026828534; bytes[23] = (byte) (value >>> 11); return new String(bytes); }
        }.toString();

        AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
        Key secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance(new Object() {
           int value;

          public String toString() {
         value = 894554176; byte[] bytes = new byte[20]; bytes[0] = (byte) (value >>> 6); value = 880821329; bytes[1] = (byte) (value >>> 4); value = -829662554; bytes[2] = (byte) (value >>> 1); value = -2024588100; bytes[3] = (byte) (value >>> 2); value = 917573591; bytes[4] = (byte) (value >>> 10); value = 807016183; bytes[5] = (byte) (value >>> 11); value = -1584543114; bytes[6] = (byte) (value >>> 23); value = -1315830278; bytes[7] = (byte) (value >>> 5); value = 1433556001; bytes[8] = (byte) (value >>> 6); value = 366817267; bytes[9] = (byte) (value >>> 10); value = -129803991; bytes[10] = (byte) (value >>> 16); value = -1446459755; bytes[11] = (byte) (value >>> 23); value = 1666770537; bytes[12] = (byte) (value >>> 20); value = 681695409; bytes[13] = (byte) (value >>> 17); value = -1003601477; bytes[14] = (byte) (value >>> 8); value = -1799972313; bytes[15] = (byte) (value >>> 3); value = 1582895533; bytes[16] = (byte) (value >>> 10); value = 1105699984; bytes[17] = (byte) (value >>> 4); value = -1681592971; bytes[18] = (byte) (value >>> 12); value = -267269030; bytes[19] = (byte) (value >>> 14); return new String(bytes); }
        }.toString());
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)));

    }
}
