/*
 * Converts strings to and from Base64 through android.util.Base64, returning empty input as empty
 * and null as null.
 */
package com.chinaums.face.sdk.util;

import android.util.Base64;

public class Base64Utils {

    public Base64Utils(){}

    public static String encrypt(String string){

        if("".equals(string)){
            return "";
        }

        if(string != null){

            // DEFAULT inserts line breaks, so they are stripped to give one line; the bytes use
            // the platform default charset.
            return Base64.encodeToString(string.getBytes(), Base64.DEFAULT).replace("\n", "");
        }else{
            return null;
        }
    }

    public static String decryptBase64(String strBase64){
        if("".equals(strBase64)){
            return "";
        }

        if(strBase64 != null){
            byte[] bytes = Base64.decode(strBase64, Base64.DEFAULT);
            return new String(bytes);

        }else{
            return null;
        }
    }

}
