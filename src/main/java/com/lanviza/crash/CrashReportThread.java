/*
 * Thread that reports a crash occurring during a session. It builds JSON with a timestamp in
 * seconds, a summary message and the full stack trace, writes it wrapped with the session token to
 * a "lanviza-stacktrace.<token>.<millis>" file in the data directory when one is given, and then
 * posts the token and data through a CrashSender. The callback deletes that file when the post
 * gets a response, so files still on disk are ones whose post was not answered, for
 * CrashHandler.sendPendingCrashes or SavedCrashSender to resend. saveReport must run before the
 * post, because the callback reads the file field it sets.
 */
package com.lanviza.crash;

import android.util.Log;

import com.lanviza.Constants;
import com.lanviza.data.ProjectInfo;
import com.lanviza.data.SessionInfo;
import com.lanviza.network.http.RequestParams;
import com.lanviza.network.http.ResponseCallback;
import com.lanviza.network.rest.CrashSender;
import com.lanviza.yuv.FileUtils;
import com.lanviza.yuv.StackTraces;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReportThread extends Thread 
{

	private final Throwable throwable;
	private final Thread thread;
	private final String directory;
	private final ProjectInfo projectInfo;
	private final SessionInfo sessionInfo;
	/**
	 * Null until saveReport writes a file; with a null directory it stays null and the callback
	 * deletes nothing.
	 */
	private File file;
    /**
     * Deletes the saved file once the post has succeeded, as the resend path does, so the crash
     * is not sent again.
     */
    private ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onResponse(String data) {
            if (file != null) file.delete();
        }
    };
    private final CrashSender sender;

    public CrashReportThread(Thread thread, Throwable throwable, String directory, ProjectInfo projectInfo, SessionInfo sessionInfo, CrashSender sender)
      {
    	this.thread = thread;
    	this.throwable = throwable;
    	this.directory = directory;
    	this.projectInfo = projectInfo;
    	this.sessionInfo = sessionInfo;
        this.sender = sender;
      }
    
    public CrashReportThread(Thread thread, Throwable throwable, String directory, ProjectInfo projectInfo, SessionInfo sessionInfo)
  	{
  		this(thread, throwable, directory, projectInfo, sessionInfo, null);
  	}
    
    private void saveReport(JSONObject exceptionObject) throws JSONException
  	{
  		if (directory != null) 
  		{
  			// For token "abc" this gives "lanviza-stacktrace.abc.<millis>", whose prefix matches
  			// the PrefixFileFilter used by both resend paths.
  			file = new File(directory + "/lanviza-stacktrace." + sessionInfo.getSessionToken() + "." + System.currentTimeMillis());
  			JSONObject object = new JSONObject();
  			object.put("sessionToken", sessionInfo.getSessionToken());
  			// Stored as a nested JSON object, while the live post below sends the same data as a
  			// string.
  			object.put("data", exceptionObject);
  			FileUtils.write(file, object.toString().getBytes());
  		    Log.i(Constants.TAG, "Saved stack trace to " + file.getAbsolutePath());
  		}
  	}
    
    @Override
    public void run() 
      {
    	try 
    		{
    		
    		String exceptionStr = StackTraces.getStackTrace(throwable);	// full stack trace as a string    		
    		String exceptionClass = StackTraces.format(exceptionStr);	// summary used as the message
    		
    		JSONObject exceptionObject = new JSONObject();
			exceptionObject.put("timestamp", System.currentTimeMillis() / 1000);
    		exceptionObject.put("message", exceptionClass);
    		exceptionObject.put("stackTrace", exceptionStr);
    		
    		// save the exception to disk
    		saveReport(exceptionObject);    					
    		
            Log.i(Constants.TAG, "Sending crash " + exceptionObject.toString());
            
            RequestParams params = new RequestParams();
            params.put("sessionToken", sessionInfo.getSessionToken());
            params.put("data", exceptionObject.toString());
            // A null sender means a new CrashSender built from projectInfo's server URL; a null
            // projectInfo then throws and lands in the catch below.
            if (sender == null) {
                CrashSender sender = new CrashSender(projectInfo.getServerUrl());
                sender.postCrash(params, callback);
            } else {
                sender.postCrash(params, callback);
            }

    		} 
    	catch (Throwable e) 
    		{
    		// Catches Throwable, so file and network failures are logged under this message too
    		// and never escape the thread.
    		Log.e(Constants.TAG, "Ouch! JSON Exception", e);
    		}
      }

}
