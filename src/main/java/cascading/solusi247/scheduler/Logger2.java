/*
 * Wraps a java.util.logging Logger that writes to one size-limited file named from the log name
 * plus a timestamp. Each constructor stores its settings and then calls setLog, which attaches a
 * FileHandler using ShortFormatter, so each record is written as its bare message line. Every
 * write method logs at FINE, and the logger level is set to ALL so those records reach the
 * handler. Some write methods prefix a timestamp formatted in the Asia/Jakarta zone.
 */
package cascading.solusi247.scheduler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Logger2{
	private String logName=null;
	/**
	 * Byte limit handed to FileHandler, 5*1024*1024 = 5,242,880 by default; with a file count of 1
	 * the handler keeps a single file.
	 */
	protected int maxSize=5*1024*1024;
	private String logDir="";
	private Logger logger;
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
	private  TimeZone timeZone=TimeZone.getTimeZone("Asia/Jakarta");
	/**
	 * Stops setLog from running twice on one instance, which would attach a second handler and
	 * write every line twice.
	 */
	private boolean initialized=false;
	/**Use log file = <logName><date-time>.log in the working directory */
	public Logger2(String logName){
		this.logName=logName;
		setLog();
	}
	/**Use log file = <logName><date-time>.log in folder <logDir>*/
	public Logger2(String logName, int maxSize, int memLevel,String logDir){
		this.logName=logName;
		this.maxSize=maxSize;
		this.logDir=logDir;
		setLog();
	}
	public Logger2(String logName,String logDir){
		this.logName=logName;
		this.logDir=logDir;
		setLog();
	}
	/**
	 * The pattern ends with a space, so callers that add their own " " put two spaces between the
	 * stamp and the message.
	 */
	private String getTimeNow(){
		String dateTime="yyyy-MM-dd HH:mm:ss ";
		Date now= new Date();
		SimpleDateFormat sdf=new SimpleDateFormat(dateTime);
		sdf.setTimeZone(timeZone);
		return sdf.format(now);
	}
	/**
	 * Compact stamp with no separators, used only to build file names, so runs started in
	 * different seconds get different files.
	 */
	private String getTimeNow2(){
		String dateTime="yyyyMMddHHmmss";
		Date now= new Date();
		SimpleDateFormat sdf=new SimpleDateFormat(dateTime);
		sdf.setTimeZone(timeZone);
		return sdf.format(now);
	}
	public String getName(){
		logger.getResourceBundle();
		return logger.getName();
	}
	public String getLogDir(){
		return logDir;
	}
	/**
	 * Logger.getLogger returns the same logger for the same name, so two instances with one
	 * logName share it and each adds its own handler. If the FileHandler cannot be created, the
	 * exception is printed, initialized stays false and a later call retries.
	 */
	public void setLog(){
		if (initialized) return;
		logger = Logger.getLogger(logName);
		try {
			// create a file handler
			String logFile=logName+getTimeNow2()+".log";
			// An empty logDir leaves a relative name resolved against the working directory;
			// otherwise the directory is joined with "/".
			if(!"".equals(logDir)) logFile=logDir+"/"+logName+getTimeNow2()+".log";
			FileHandler fh=new FileHandler(logFile, maxSize, 1);
			fh.setFormatter(new ShortFormatter());
			// add to the desired loggers
			logger.addHandler(fh);
			// FINE is below the default INFO threshold, so without Level.ALL every write from this
			// class would be dropped.
			logger.setLevel(Level.ALL);
			initialized=true;
		}catch(Exception ex){System.out.println(ex);}
	}
	/**
	 * out and writeln log the text unchanged, while logout, writeError and writeDebug add the
	 * timestamp; all use FINE, so error and debug lines share one level.
	 */
	public void out(String message){
		logger.fine(message);
	}
	public void logout(String message){
		logger.fine(getTimeNow()+" "+message);
	}
	public void out(Object obj){
		String msg =obj.toString();
		logger.fine(msg);
	}
	public void writeError(String mes){
		logger.fine(getTimeNow()+" "+mes);
	}
	public void writeDebug(String mes){
		logger.fine(getTimeNow()+" "+mes);
	}

	public void writeln(String mes){
		logger.fine(mes);
	}
	/**
	 * Builds the exception message followed by each stack frame on a tab-prefixed line, then
	 * prepends the timestamp and writes it through writeln; a null message is appended as "null".
	 */
	public synchronized void printStackTrace(Exception e){
		StackTraceElement[] trace = e.getStackTrace();
		StringBuffer sb = new StringBuffer();
		sb.append(e.getMessage());
		for (int i=0; i < trace.length; i++) {
			sb.append("\t").append(trace[i]).append("\n");
		}
		String elog=sb.substring(0,sb.length()-2);
		StringBuffer st = new StringBuffer();
		st.append(getTimeNow());
		st.append(" ");
		st.append(sb.toString());
		writeln(st.toString());
	}
}
