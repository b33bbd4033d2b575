/*
 * Builds an hourly key: a fixed prefix plus the current local time to the hour is hashed with MD5,
 * and the hex digest is upper-cased. The key therefore changes at each hour boundary.
 */
package org.renmevik.util;

import android.annotation.SuppressLint;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class CMD5 {
    @SuppressLint("DefaultLocale")
    public static String getAuthKey(){
        Calendar c = Calendar.getInstance();
        Date date = new Date();
        date.setYear(c.get(Calendar.YEAR)-1900);
        date.setMonth(c.get(Calendar.MONTH));
        date.setDate(c.get(Calendar.DATE));
        date.setHours(c.get(Calendar.HOUR_OF_DAY));
        date.setMinutes(c.get(Calendar.MINUTE)); //設定分鐘
        // The pattern stops at the hour, so the minutes set above do not affect the key.
        DateFormat df = new SimpleDateFormat("yyyyMMddHH");
        String saltedHour = "YOUR_AUTH_SALT" + df.format(date);
        // getBytes uses the platform default charset. The 16-byte digest becomes 32 hex
        // characters.
        String md5Result = CMD5.toMd5(saltedHour.getBytes());
        return md5Result.toUpperCase();
    }

    public static String toMd5(byte[] bytes) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(bytes);
            byte[] messageDigest = algorithm.digest();
            return toHexString(messageDigest,"");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
    public static String toHexString(byte[] bytes, String separator) {
        StringBuilder hexString = new StringBuilder();
        // The separator is appended after every byte, including the last, so ":" would leave a
        // trailing colon.
        for (byte b:bytes){
            // Masking with 0xFF turns a negative byte into the range 0 to 255, so -1 becomes 255
            // and then "ff". A value under 16, such as 10, gives "a" and is padded to "0a".
            int i = b & 0xFF;
            if (Integer.toHexString(i).length() == 1){
                hexString.append("0").append(Integer.toHexString(i)).append(separator);
            }else {
                hexString.append(Integer.toHexString(i)).append(separator);
            }
        }
        return hexString.toString();
    }
}
