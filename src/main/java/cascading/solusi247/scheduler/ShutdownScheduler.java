/*
 * Command-line client that connects to the listener port on localhost (8134 by default, matching
 * ShutdownListener) and sends "SHUTDOWN" with writeUTF. main uses the default port, and
 * schedulerStarted only checks whether something accepts a connection there.
 */
package cascading.solusi247.scheduler;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class ShutdownScheduler {

  private int port = 8134;

  public static void main(String[] args) {
    try {
      ShutdownScheduler ss = new ShutdownScheduler();
      ss.shutdown();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public ShutdownScheduler() {
    this.port = 8134;
  }

  public ShutdownScheduler(int port) {
    this.port = port;
  }

  public void shutdown(int port) throws IOException {
    this.port = port;
    shutdown();
  }

  /**
   * Connects and closes at once. The listener then hits end of stream, gets an IOException and
   * goes back to listening, so this probe does not stop it.
   */
  public boolean schedulerStarted() {
    boolean started = true;
    String host = "localhost";
    try {
      Socket s = new Socket(host, port);
      s.close();
      started = true;
    }
    catch (Exception ex) {
      started = false;
    }

    return started;
  }

  public void shutdown() throws IOException {
    Socket s = null;
    boolean alive = true;

    InetAddress.getLocalHost();
    String host = "localhost";
    try {
      // With no listener, this prints a message and exits the JVM with status 0 instead of
      // throwing.
      s = new Socket(host, port);

    }
    catch (IOException io) {
      System.out.println("No service listening");
      System.err.println("Error: " + io.getMessage());
      System.exit(0);
    }
    OutputStream out;
    // alive is cleared before the write, so the loop body runs exactly once.
    while (alive) {
      System.out.print(" ...");
      String command = "SHUTDOWN";
      alive = false;
      try {
        out = s.getOutputStream();
        DataOutputStream dout = new DataOutputStream(out);
        {
          dout.writeUTF(command);
        }
        ;
      }
      catch (IOException io) {
        System.err.println("Err:  " + io.getMessage());
        // On a write failure, the socket is closed before the exception is passed to the caller.
        s.close();
        throw io;
      }
      System.out.println("SHUTDOWN request is sent to Scheduler");
    } // while (alive)
    s.close();
  }

}
