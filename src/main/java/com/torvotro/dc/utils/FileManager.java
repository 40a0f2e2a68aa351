/*
 * Gathers the app's log files by walking the directory that FileLogger reports for the current
 * context. A single shared instance keeps the context passed to the most recent getInstance call.
 * getLogFiles() resolves the directory from that context and delegates to the recursive
 * getLogFiles(String), which collects every .txt and .log file at any depth.
 */
package com.torvotro.dc.utils;

import android.content.Context;
import android.util.Log;

import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.log.FileLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManager {

    private static FileManager mInstance;
    private static Context mContext;
    private String logDirectory;

    /**
     * Each call overwrites the static context, so later directory lookups use the most recent
     * caller's context.
     */
    public static FileManager getInstance(Context context){
        mInstance = mInstance == null ? new FileManager() : mInstance;
        mContext = context;
        return mInstance;
    }

    public List<File> getLogFiles(){
        try {
            // If getPathDir throws, logDirectory keeps its value from the previous call; on the
            // first call there is none, and no files are returned.
            logDirectory = FileLogger.getPathDir(mContext);
        }catch (Exception e){
            e.printStackTrace();
            if (logDirectory == null)
                return new ArrayList<File>();
        }
        return getLogFiles(logDirectory);
    }

    public List<File> getLogFiles(String path){
        Log.d(ApplicationClass.TAG,"logger directory location"+path);
        File directory=new File(path);
        List<File> files=new ArrayList<File>();
        // listFiles returns null when the path is not a readable directory, and then an empty list
        // is returned.
        File[] docFiles = directory.listFiles();
        if (docFiles!= null && docFiles.length>0){
            for (File docFile:docFiles){
                Log.d(ApplicationClass.TAG,"logger file"+docFile.getName());
                if (docFile.isDirectory())
                    files.addAll(getLogFiles(docFile.getAbsolutePath()));
                else {
                    // The suffix test is case-sensitive. In a tree holding a.log, b.TXT and
                    // sub/c.txt, only a.log and sub/c.txt are returned, in listFiles order.
                    if (docFile.getName().endsWith(".txt") || docFile.getName().endsWith(".log"))
                        files.add(docFile);
                }
            }
        }
        return files;
    }
}
