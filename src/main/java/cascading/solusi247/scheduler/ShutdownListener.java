/*
 * Background thread that waits on a localhost TCP port (8134 by default) for one UTF-encoded
 * command per connection. When it receives "SHUTDOWN" in any case, it sets shutdownRequested,
 * marks status "DEAD" and leaves its loop. Each iteration binds a fresh server socket, accepts one
 * connection and closes both, so the port is bound only while it waits. Other threads poll
 * getShutdown and can call goSleep between polls; ShutdownScheduler is the client that sends the
 * command.
 */
package cascading.solusi247.scheduler;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class ShutdownListener extends Thread {

  private int port = 8134;
  /**
   * Volatile because these flags are written by this thread and read by pollers, or the reverse.
   */
  private volatile boolean running = true;
  private volatile boolean shutdownRequested = false;

  private int count = 0;
  private String status = "alive";
  private int sleepTime = 60 * 1000; // 1 minute

  public ShutdownListener(int sleepTime) {
    this.sleepTime = sleepTime;
  }

  public ShutdownListener(int port, int sleepTime) {
    this.port = port;
    this.sleepTime = sleepTime;
  }

  public int getCount() {
    return this.count;
  }

 public void setSleepTime(int val) {sleepTime=val; }

  public void setShutdownNow() {
    shutdownRequested = true;
    status = "DEAD";
    return;
  }

  /**
   * count rises on each call and goes back to 0 once it passes 99, so it runs 1..99, then 0.
   */
  public void goSleep() {
    count++;

    if (count > 99) {
      count = 0;
    }
    try {
      sleep(sleepTime);
    }
    catch (InterruptedException e) {}
    return;
  }

  public boolean getShutdown() {
    return shutdownRequested;
  }

  public String getD() {
    count++;
    return status;
  }

  /**
   * Takes effect only after the blocked accept returns and the loop condition is checked again.
   */
  public void stopListener() {
    running = false;
  }

  public String getPollTime() {
    Calendar today = Calendar.getInstance(TimeZone.getDefault());
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    sdf.setTimeZone(TimeZone.getDefault());
    String date = sdf.format(today.getTime());
    return date;
  }

  @Override
  public void run() {

    while (running) {
      ServerSocket ss = null;
      Socket s = null;

      try {
        // Bound to the localhost address, so only local clients can connect; the backlog is 50.
        ss = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
        s = ss.accept();
        InputStream in = s.getInputStream();
        DataInputStream din = new DataInputStream(in);
        // readUTF expects the two-byte length prefix that writeUTF produces; any other command is
        // ignored and the loop listens again.
        String command = din.readUTF();
        if (command.equalsIgnoreCase("SHUTDOWN")) {
          shutdownRequested = true;
          running = false;
          this.status = "DEAD";
        }
        s.close();
      }
      catch (IOException ex) {
        // A failed bind, for example while the port is busy, waits sleepTime before retrying; an
        // error after binding retries at once.
        if (ss == null) {
          try {
            sleep(sleepTime);
          }
          catch (InterruptedException ie) {}
        }
      }
      finally {
        if (s != null) {
          try {
            s.close();
          }
          catch (IOException ex) {}
        }
        // release the port so the next iteration can listen again
        if (ss != null) {
          try {
            ss.close();
          }
          catch (IOException ex) {}
        }
      }

    } // while

  } // run

}
