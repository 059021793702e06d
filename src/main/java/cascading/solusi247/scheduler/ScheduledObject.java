package cascading.solusi247.scheduler;

/**
 * Interface ScheduledObject specifies methods or constans used to manages a single scheduler object.
 */
public interface ScheduledObject
  extends Runnable {

  /** Constant MINUTELY indicates the interval measured in minutes. */
  public static final int MINUTELY = 0;

  /** Constant HOURLY indicates the interval measured in hours. */
  public static final int HOURLY = 1;

  /** Constant DAYLY indicates the interval measured in days. */
  public static final int DAYLY = 2;

  /** Constant WEEKLY indicates the interval measured in weeks. */
  public static final int WEEKLY = 3;

  /** Constant MONTHLY indicates the interval measured in months. */
  public static final int MONTHLY = 4;

  /** Constant ONCE indicates that the, the thread will be ran <code>ONCE</code>. */
  public static final int ONCE = 0;

  /** Constant PERIODICALY indicates that the, the thread will be ran <code>periodicaly</code>. */
  public static final int PERIODICALY = 1;

  /**
   * Method setInterval overrides the current scheduler object's interval period with
   * the passed argument interval period.
   */
  public void setInterval( long intervalPeriod );

  /**
   * The unit and cyclus constants share values (ONCE equals MINUTELY, PERIODICALY equals HOURLY),
   * so an int only has meaning together with setUnitInterval or setCyclus. This method asks the
   * scheduled thread to stop.
   */
  public void stopThread();

  /**
   * Method setLogger overrids the current scheduler object's logger with the passed
   * one.
   *
   * @param logger The new Logger
   */
  public void setLogger( Logger2 logger );

  /**
   * Method setStartDate sets the date on which the scheduler object will start running
   * the thread.
   *
   * @param whenToStart A String indicating a date on which the scheduler will start
   *            running the thread.
   */
  public void setStartDate( String whenToStart );

  /**
   * Method setUnitInterval specifies the unit of the interval period of the
   * scheduler object.<br>
   * The valid units of interval are : MINUTELY, HOURLY, DAYLY, WEEKLY, MONTHLY
   *
   * @param unit the interval unit
   */
  public void setUnitInterval( int unit );

  /**
   * Method setCyclus specifies the scheduler object cyclus.
   *
   * Valid value is one of the these constants : <code>PERIODICALY</code> or <code>ONCE</code>
   */
  public void setCyclus( int cyclus );

  /**
   * Reports whether the scheduled thread is running; the work itself is the run method inherited
   * from Runnable.
   */
  public boolean isRunning();

}
