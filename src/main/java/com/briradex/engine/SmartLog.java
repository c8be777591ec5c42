/*
 * Static logging gated by a shared list of focus categories. Nothing is printed until addFocus has
 * been called at least once, because each output path returns early while the list is null or
 * empty. Ordinary messages also need their category or ALL in the list, while errors need only a
 * non-empty list. Messages go to Gdx.app.log and errors to Gdx.app.error, both under the tag
 * "GUM". Exceptions thrown while logging are caught and printed to standard error instead of
 * propagating.
 */
package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility for logging with multiple categories that can be
 * turned on or off with focus.
 * 
 *
 */
public class SmartLog {
	
	public enum LogFocus{
		ALL, // match anything that checks
		GENERAL,
		ROOM_MANAGEMENT,
		NET_INTENTS,
		UI, // user interface
		INPUT, // inputs
		PM, // private messages		
	}
	
	static boolean verbose = true;
	/**
	 * Null until the first addFocus call; shared by every caller.
	 */
	static List<LogFocus> logFocuses;
	
	EngineController engine;
	
	public SmartLog(EngineController engine){
		this.engine = engine;
		verbose = true;
	}
	
	/**
	 * Creates the list on first use and ignores a category that is already present.
	 */
	public static void addFocus(LogFocus focusAdd){
		if(logFocuses == null){
			logFocuses = new ArrayList<LogFocus>();
		}
		if(! logFocuses.contains(focusAdd)){
			logFocuses.add(focusAdd);
		}
	}
	
	public static void log(String msg){
		log(msg, LogFocus.GENERAL);
	}
	
	public static void logBounds(String msg, Rectangle bounds){
		if(logFocuses == null) return;
		if(logFocuses.size() < 1) return;
		
		// Formats each value with at most two decimals and no trailing zeros, e.g. 3.5 becomes
		// "3.5" and 10.0 becomes "10".
		DecimalFormat df = new DecimalFormat("#.##");
		String xStr = df.format(bounds.getX());
		String yStr = df.format(bounds.getY());
		String wStr = df.format(bounds.getWidth());
		String hStr = df.format(bounds.getHeight());
		
		log(msg + " x/y/w/h: " + xStr + "/" + yStr + "/" + wStr + "/" + hStr);
	}
	
	/**
	 * Writes four error lines: the given message, the cause, the exception message, and the stack
	 * frames joined one per line.
	 */
	public static void logError(String logMessage, Throwable ex){
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement element : ex.getStackTrace()) {
	        sb.append(element.toString());
	        sb.append("\n");
	    }
		
		logErrorMessage(logMessage);
		logErrorMessage("Exception cause: " + ex.getCause());
		logErrorMessage("Exception message: " + ex.getMessage());
		logErrorMessage("Exception Trace: " + sb.toString());
	}
	
	public static void logError(Throwable ex){
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement element : ex.getStackTrace()) {
	        sb.append(element.toString());
	        sb.append("\n");
	    }
		
		try{
			logErrorMessage("Exception error: " + ex.getClass().getName()); // class name of error
		} catch (Exception error) {
			// silent failure
		}
		logErrorMessage("Exception cause: " + ex.getCause());
		logErrorMessage("Exception message: " + ex.getMessage());
		logErrorMessage("Exception Trace: " + sb.toString());
	}
	
	private static void logErrorGdx(String msg, LogFocus focus){
		
		if(logFocuses == null) return;
		if(logFocuses.size() < 1) return;
		
		try{
		  Gdx.app.error("GUM", msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Includes only stack frames 1 and 2. An exception raised while building the text, for example
	 * with fewer frames, is caught and printed.
	 */
	public static void logErrorMessage(String msg, Exception ex){
		try{
			logErrorGdx(msg + ex.toString() +
	         " at " + ex.getStackTrace()[1] +
	         " at " + ex.getStackTrace()[2] + " ", LogFocus.GENERAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Skips the first two frames (the stack-trace call and this method) and appends the next three
	 * as "class.method:line < ", so c runs 2, 3, 4 and then breaks.
	 */
	public static void logMethod(){
		if(logFocuses == null) return;
		if(logFocuses.size() < 1) return;
		
		final StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        String line = "logMethod() at " + System.currentTimeMillis() + ": ";
        int c = 0;

        for (final StackTraceElement el : elements) {
        	if(c > 1){
        		line = line + el.getClassName() + "." + el.getMethodName() + ":" + el.getLineNumber() + " < ";
        	}
        	++c;
        	if(c > 4 ){
        		break;
        	}
        }
        
		log(line);
	}
	
	/**
	 * Logs every frame under GENERAL, so it prints only when GENERAL or ALL is focused.
	 */
	public static void logStackTrace(String msg){
		log(msg);
		final StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		for (final StackTraceElement el : elements) {
			log("trace: " + el.getClassName() + "." + el.getMethodName() + ":" + el.getLineNumber());
		}
	}
	
	public static void logThreadId(String msg){
		if(logFocuses == null) return;
		if(logFocuses.size() < 1) return;
		
		log(msg + " THREAD_ID: " + Thread.currentThread().getId());
	}
	
	/**
	 * Checks run in order: list exists, list non-empty, then the category or ALL is present.
	 */
	public static void log(String msg, LogFocus focus){
		if(logFocuses == null) return;
		try{
			if(logFocuses.size() < 1) return;
			if(! (logFocuses.contains(focus) || logFocuses.contains(LogFocus.ALL))) return;
			
		  Gdx.app.log("GUM", msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void logErrorMessage(String msg){
		if(logFocuses == null) return;
		if(logFocuses.size() < 1) return;
		
		try{
			logErrorGdx("" + msg, LogFocus.GENERAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
