/*
 * Stores one string in two places after CyptoUtils.encrypt: the "data" key of the "info"
 * preferences, and a fixed-name file under com/telmerel/sdk in the app's files directory. getInfo
 * reads the preference first and falls back to the file when the preference is missing or empty,
 * decrypting whichever it finds, so either copy alone is enough.
 */
package com.telmerel.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SaveInfo {
	public static void saveInfo(final Context context, String info) {
		info = CyptoUtils.encrypt(info);
		SharedPreferences sp = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("data", info);
		edit.commit();
		// Passes the already-encrypted text, so the file and the preference hold the same
		// ciphertext.
		saveInfoToFile(context, info);
	}

	public static String getInfo(final Context context) {
		SharedPreferences sp = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		String info = sp.getString("data", null);
		// A missing or empty preference falls back to the file. If the file can't be read either,
		// the result is null and nothing is decrypted.
		if (info == null || TextUtils.isEmpty(info)) {
			info = readInfofromFile(context);
			if (info != null) {
				info = CyptoUtils.decrypt(info);
			} else {
				return null;
			}
		} else {
			info = CyptoUtils.decrypt(info);
		}
		return info;
	}
	

    
    public static void saveInfoToFile(Context context, String info) {  
        try {            
            String fileName="19.xxx";       
            // Writes only when the storage state reports MEDIA_MOUNTED; in any other state,
            // nothing is saved and no error is raised.
            if (Environment.getExternalStorageState().equals(  
                    Environment.MEDIA_MOUNTED)) {  
                String path = context.getFilesDir()  
                		.getAbsolutePath()+File.separator+"com/telmerel/sdk";  
                File dir = new File(path);  
                if(!dir.exists()){  
                    dir.mkdirs();  
                }  
                String savePath = dir+"/"+fileName;  
                FileOutputStream fos = new FileOutputStream(savePath);  
                try {
                    // Overwrites any earlier file. It uses the platform default charset, which
                    // readInfofromFile matches when rebuilding the string.
                    fos.write(info.toString().getBytes());  
                } finally {
                    fos.close();  
                }
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
           
        }  
    }  
    
    public static String readInfofromFile(Context context) {
    	String info = null;
		try {
			String fileName = "19.xxx";
			if (Environment.getExternalStorageState().equals(  
                    Environment.MEDIA_MOUNTED)) {  
                String path = context.getFilesDir()  
                		.getAbsolutePath()+File.separator+"com/telmerel/sdk";  
                
                String savePath = path + "/" + fileName;  
                File file = new File(savePath);
                // A missing file throws here, and the exception is caught below, so the method
                // returns null.
                FileInputStream fis = new FileInputStream(file);
        		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        		byte[] buffer = new byte[1024];
        		int len = 0;
        		try {
        			// Copies the file into memory in 1024-byte chunks until read returns -1.
        			while ((len = fis.read(buffer)) != -1) {
        				baos.write(buffer, 0, len);
        			}
        		} finally {
        			fis.close();
        		}
        		baos.close();
        		info = new String(baos.toByteArray());
            } 
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return info;
    }
}
