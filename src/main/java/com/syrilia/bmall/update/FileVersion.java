/*
 * Reads a fixed manifest file from external app storage and returns its text. It returns an empty
 * string when the file is missing or reading fails.
 */
package com.syrilia.bmall.update;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileVersion {
    private static String VERSION_PATH = "/storage/emulated/0/Android/data/com.syrilia.bmall/files/manifest.json";
    public static String getJson(){
        File file = new File(VERSION_PATH) ;
        if(!file.exists()){
            return "";
        }
        InputStream is = null;
        StringBuilder json = null ;
        try {
            is = new FileInputStream(file);
            json =  new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            String line;
            // readLine strips line breaks, so the lines are joined with nothing between them.
            while ((line = in.readLine()) != null) {
                json.append(line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
            // Clearing the builder on a read error discards partial text, so the caller gets an
            // empty string instead of a truncated one.
            json = null;
        } finally{
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json != null?json.toString() : "" ;
    }
}
