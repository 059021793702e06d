/*
 * Client that asks a service listening on a local TCP port (8134 unless set) to stop, by
 * connecting to localhost and sending the word SHUTDOWN; schedulerStarted only tests whether that
 * port accepts a connection.
 */
package cascading.solusi247.flow;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class ShutdownThread {



    private int port = 8134;

    public static void main(String argv[])
  {
    try
    {
      new ShutdownThread().shutdown();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }


    public ShutdownThread(){
        port = 8134;
    }

    public ShutdownThread(int port){
        this.port = port;
    }

    /**
     * Replaces the stored port, so later calls on this instance also use it.
     */
    public void shutdown(int port) throws IOException {
        this.port = port;
        this.shutdown();
    }

    public boolean schedulerStarted()
    {
      Socket mySocket = null;
      String strHost = "localhost";


      boolean started = true;

      try
      {
        mySocket = new Socket(strHost, port);
       mySocket.close();
      }
      catch (Exception e)
      {
        // Any failure to connect, including a refused connection, counts as not started.
        started=false;
      }
      return started;
    }
 public void shutdown() throws IOException
 {
    Socket mySocket = null;
    String strHost = "localhost";


    boolean loop = true;
    InetAddress.getLocalHost();

    try {
      mySocket = new Socket(strHost, port);
    }
    catch (IOException e)
    {
      System.out.println("No service listening");
      System.err.println("Error: " + e.getMessage());
      // Ends the whole JVM with status 0, so callers never see the failure as an exception.
      System.exit(0);
    }

    while (loop)
     {
      System.out.print(" ...");
      loop = false;
       String cmdString = "SHUTDOWN";
      try {
        OutputStream socketStream = mySocket.getOutputStream();
        DataOutputStream outStream = new DataOutputStream(socketStream);

        // writeUTF sends a two-byte length followed by modified UTF-8, so the listener must read
        // it with readUTF.
        outStream.writeUTF(cmdString);
      }
      catch (IOException e)
      {
        System.err.println("Err:  " + e.getMessage());
        mySocket.close();
        throw e;
      }

      System.out.println("SHUTDOWN request is sent to Thread");
    }

    mySocket.close();
  }




}
