package com.chinaums.face.sdk.util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Values are held only weakly, so a retrieved entry can be null once nothing else references it.
 */
public class DataHolder {
     Map<String,WeakReference<Object>> data;

     public DataHolder(){
         data = new HashMap<String, WeakReference<Object>>();
     }

    void save(String key, Object object){
        data.put(key, new WeakReference<Object>(object));
    }

    Object retrieve(String key ){
         // An unknown key returns null, like an entry that has been collected.
         WeakReference<Object> reference = data.get(key);
         return reference == null ? null : reference.get();
    }

}
