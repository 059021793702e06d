/*
 * Static helpers for Hadoop jobs: they turn text keys into typed Comparable values, parse
 * comma-separated field and byte lists, read cluster, block-host and HDFS details through Hadoop
 * client calls, and check a cluster identifier. The check methods either fetch a cluster's /conf
 * XML over HTTP or scan a JobConf. They compare resource-manager addresses against the given
 * identifier, then either set the shared static VALID flag or end the JVM with System.exit(0).
 * Property values in the fetched XML are read through getTagValue, and kijkens(String) probes each
 * match with isUrlReachable. The remaining helpers share no state.
 */
package cascading.solusi247.utility;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Helper {
  public static String CLUSTER_CONFIG = "http://hadoop05.examplevendor.example:8088/conf";
  /**
   * The check methods set this to true on their exempt or success paths; nothing shown resets it
   * to false.
   */
  public static boolean VALID = false;
  
  /**
   * Writes to standard output, prefixed by the sender's class name and two spaces.
   */
  public static void debug(Class sender, String message){
    System.out.println(sender.getName()+"  "+message);
  }
  
  public static void debug(String message){
    System.out.println(Helper.class.getName()+"  "+message);
  }
  
  /**
   * Returns the host part of each active tracker name, in the order the cluster status gives them.
   * With no active trackers it returns a one-element array holding an empty string, never an empty
   * array. Any IOException from the job client is rethrown unchecked.
   */
  public static String[] getActiveServersList(org.apache.hadoop.mapred.JobConf job_conf) {
    String[] s_nodes = null;
    
    try {
      org.apache.hadoop.mapred.JobClient job_client = new org.apache.hadoop.mapred.JobClient(job_conf);
  
      org.apache.hadoop.mapred.ClusterStatus c_status = job_client.getClusterStatus(true);
      // The client is closed right after fetching status, because only the returned ClusterStatus
      // is used afterwards.
      job_client.close();
  
      java.util.Collection<String> active_trackers = c_status.getActiveTrackerNames();
      
      int lenTracker = active_trackers.size();
      
      s_nodes = new String[active_trackers.size()];
      if(lenTracker==0){
        s_nodes = new String[1];
        s_nodes[0] = "";
      }
      int iNode = 0;
      for(String trc : active_trackers){
        StringTokenizer st = new StringTokenizer(trc, ":");
        trc = st.nextToken();
        StringTokenizer st3 = new StringTokenizer(trc, "_");
        st3.nextToken();
        s_nodes[iNode++] = st3.nextToken();
      }
    }
    catch (java.io.IOException e) {
      throw new RuntimeException("Unable to get active servers list", e);
    }
    return s_nodes;
  }

  /**
   * Reads the last four bytes of the file as a little-endian int, which is where the gzip trailer
   * keeps the uncompressed length modulo 2^32. Any failure is printed and rethrown unchecked.
   */
  public static int originalSize(Path absPath, FileSystem fileSystem){
    int uncompressed_size = 0;
    
    try{
      FSDataInputStream fsin = fileSystem.open(absPath);
      long fileLength = fileSystem.getLength(absPath);
      fsin.seek(fileLength - 4);
      int a0 = fsin.read() & 0xFF;
      int a1 = fsin.read() & 0xFF;
      int a2 = fsin.read() & 0xFF;
      int a3 = fsin.read() & 0xFF; 
      // Here + binds tighter than |, but the four shifted bytes occupy separate bits, so the
      // result is the same. For example, trailer bytes 0x10,0x27,0,0 give 0x2710 = 10000.
      uncompressed_size = ((a3<<24) | (a2<<16) + (a1<<8) + (a0)); 
      fsin.close();
    }catch(Exception e){
      e.printStackTrace();
      throw new RuntimeException("unable to read the gzip size of " + absPath, e);
    }
    return uncompressed_size;

  }
  /**
   * Collects every host from all blocks with duplicates removed, keeping the order in which each
   * host is first seen. The inList check makes this quadratic in the number of hosts.
   */
  public static String[] getHosts(org.apache.hadoop.fs.BlockLocation[] fileBlockLocations) throws java.io.IOException {
    ArrayList hosts = new ArrayList();
    for(int i=0; i<fileBlockLocations.length; i++){
      String[] host = fileBlockLocations[i].getHosts();
      for(int j=0; j<host.length; j++){
        if( !inList(host[j], hosts )){
          hosts.add(host[j]);
        }
      }
    }
    
    String[] finalList = new String[hosts.size()];
    for(int i=0; i<hosts.size();i++){
      finalList[i] = (String)hosts.get(i);
    }
    
    return finalList;
  }
  
  /**
   * Linear search using key.equals, so a null key throws while null entries in the list are simply
   * skipped.
   */
  public static boolean inList(String key, ArrayList inlist){
    boolean exist = false;
    for(int i=0; i<inlist.size(); i++){
      Object given = inlist.get(i);
      if( key.equals(given) ){
        return true;
      }
    }
    
    return exist;
  }
  
  /**
   * Parses the key's toString() into the boxed type chosen by tHeader. DATE and TIMESTAMP are both
   * read as long milliseconds and returned as Long. Unparseable text throws NumberFormatException.
   * Any other tHeader returns the key itself cast to Comparable, which throws ClassCastException
   * if the key is not Comparable.
   */
  public static Comparable convert(Object key, int tHeader){
    Comparable done = null;
    
    switch(tHeader){

      case Constanta.STRING:
        done = key.toString();
      break;
      
      case Constanta.BYTE:
        byte ibytes = Byte.parseByte(key.toString());
        done = new Byte(ibytes);
        break;
      
      case Constanta.SHORT:
        short ishort = Short.parseShort(key.toString());
        done = new Short(ishort);
      break;
      case Constanta.INT:
        int iint = Integer.parseInt(key.toString());
        done = new Integer(iint);
        break;
      case Constanta.LONG:
        long ilong = Long.parseLong(key.toString());
        done = new Long(ilong);
        break;
      
      case Constanta.FLOAT:
        float ifloat = Float.parseFloat( key.toString() );
        done = new Float(ifloat);
      break;
      case Constanta.DOUBLE:
        double idouble = Double.parseDouble(key.toString());
        done = new Double(idouble);
        break;
      case Constanta.DATE:
        long dmilisecond = Long.parseLong(key.toString());
        done = new Long(dmilisecond);
      break;
      case Constanta.TIMESTAMP:
        long ttmilisecond = Long.parseLong(key.toString());
        done = new Long(ttmilisecond);
      break;
      default:
        done = (Comparable)key;
      break;
    }
    
    return done;
  }
  
  /**
   * Returns the zero-based position of key in a comma-separated list, trimming both sides, or -1
   * if it is absent. For example, key "b" in "a, b ,c" gives 1, and the first match wins when a
   * name repeats.
   */
  public static int indexInFields(String key, String fields){
    int ret = -1;
    String[] sfields = fields.split(",");
    for(int i=0; i<sfields.length; i++){
      String one = sfields[i].trim();
      if( one.equals( key.trim() ) ){
        ret = i;
        break;
      }
    }
    
    return ret;
  }

  /**
   * Parses each comma-separated item as a decimal byte, so "1,2,-3" gives {1,2,-3}. Items must lie
   * in -128..127 and must not carry spaces, otherwise parseByte throws.
   */
  public static byte[] getByteArry(String key){
    String[] keyy = key.split(",");
    byte[] one = new byte[keyy.length]; 
    for(int i=0; i<keyy.length; i++){
      String stemp = keyy[i];
      byte ibytes = Byte.parseByte(stemp);
      one[i] = ibytes;
    }
    return one;
  }
  
  /**
   * Returns one zero byte per comma-separated item. String.split drops trailing empty items, so
   * "a,b," gives length 2.
   */
  public static byte[] getByteArry4String(String key){
    String[] keyy = key.split(",");
    byte[] one = new byte[keyy.length]; 
    for(int i=0; i<keyy.length; i++){
      one[i] = 0;
    }
    return one;
  }
  
  /**
   * Returns the indices 0..n-1 for the n comma-separated items, so "x,y,z" gives {0,1,2}.
   */
  public static int[] getOutRegex(String key){
    String[] keyy = key.split(",");
    int[] one = new int[keyy.length]; 
    for(int i=0; i<keyy.length; i++){
      one[i] = i;
    }
    return one;
  }
  
  /**
   * Matches by name alone across public methods, inherited ones included, so any overload counts.
   */
  public static boolean methodExist(Object caller, String methodName){
    boolean result = false;
    Method[] methods = caller.getClass().getMethods();
    for(int i=0; i<methods.length; i++){
      Method oneMethod = methods[i];
      if(oneMethod.getName().equals(methodName)){
        result = true;
        break;
      }
    }
    
    return result;
  }
  
  /**
   * clusterID takes the form "addresses;expected", each side comma-separated. Each address is
   * turned into a /conf URL and fetched, and the values of properties whose names contain the
   * resource-manager webapp key are collected. The check passes only if one collected value equals
   * an expected entry exactly and that entry answers over HTTP. Otherwise it prints a message and
   * exits.
   */
  public static void kijkens(String clusterID){
    boolean found = false;
    
    String os = System.getProperty("os.name").toLowerCase();
    // On Windows editions whose name lacks "server", or when clusterID contains the fixed vendor
    // substring, VALID is set and no check is made.
    if(os.contains("windows") && !os.contains("server")){
      VALID = true;
      return;
    }else if(clusterID.toLowerCase().contains("examplevendor")){
      VALID = true;
      return;
    }
    
    String[] tokens = clusterID.split(";");
    String[] clusterIDS = tokens[0].split(",");
    java.util.ArrayList arr_url = new java.util.ArrayList();
    String[] v_clusterIDS = null;
    for(int i=0; i<clusterIDS.length; i++){
      String src = clusterIDS[i];
      if(tokens.length>1)
        v_clusterIDS = tokens[1].split(",");
      else{
        v_clusterIDS = new String[1];
        v_clusterIDS[0] = "";
      }
      BufferedReader br = null;
      String v_url = src.trim();

      int idx_port = v_url.lastIndexOf(":");
      if( idx_port > 0 && idx_port == 4 ){
        v_url = v_url+":8088";
      }
      
      if (!v_url.startsWith("http://")) {
        v_url = "http://" + v_url;
      }
      
      if (!v_url.endsWith("/conf")) {
        v_url += "/conf";
      }

      try {

        URL url = new URL(v_url);
        URLConnection urlConnection = url.openConnection();
        
        
        br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

        StringBuilder xml_content = new StringBuilder();
        String strLine;
        int count = 0;

        // readLine strips line endings, so the lines are joined again with "\n" before parsing.
        while ((strLine = br.readLine()) != null) {
          if (count == 0) {
            xml_content.append(strLine);
          } else {
            xml_content.append("\n").append(strLine);
          }
          count++;
        }
        br.close();

        String content = xml_content.toString();

        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        // Any DOCTYPE declaration in the fetched XML makes parse throw, which the catch below
        // prints before moving on to the next address.
        docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
        Document doc = docBuilder.parse(new ByteArrayInputStream(content.getBytes()));
        doc.getDocumentElement().normalize();
        NodeList nodes = doc.getElementsByTagName("property");

        for (int i2 = 0; i2 < nodes.getLength(); i2++) {
          Element element = (Element) nodes.item(i2);
          String tname = getTagValue("name", element);
          System.out.println("name :"+tname);
          String tvalue = getTagValue("value", element);
          if ( tname.contains("yarn.resourcemanager.webapp.address") ) {
            arr_url.add(tvalue.trim());
          }
        }
        
        // This is set after any address fetches and parses, before the expected values have been
        // compared.
        VALID = true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    // v_clusterIDS holds the value set during the last loop pass; split always yields at least one
    // item, so the loop runs at least once.
    for (Object obj : arr_url) {
      String url = obj.toString();

      for(int i=0; i<v_clusterIDS.length; i++){
        String v_clusterID = v_clusterIDS[i];
        if (url.equals(v_clusterID) == true) {
          if(isUrlReachable(v_clusterID)==true){
              found = true;
              break;
          }
        }
      }

      if (found) {
        break;
      }
    }
    
    if (!found) {
      System.out.println("INVALID CLUSTER-ID");
      System.exit(0);
    }
  }
  
  /**
   * Compares clusterID against the job configuration instead of fetching anything over HTTP.
   * Values of keys containing the webapp-address, RM-hostname or jobtracker-address substrings are
   * collected, and a match is any comma-separated clusterID item appearing, case-insensitively, as
   * a substring of a collected value. On a match the method just returns; VALID is set only by the
   * early-return paths.
   */
  public static void kijkens(String clusterID, org.apache.hadoop.mapred.JobConf conf){
    boolean found = false;
    String jobtrackerHost = "", yarnHost = "";

    String os = System.getProperty("os.name").toLowerCase();
    if(os.contains("windows") && !os.contains("server")){
      VALID = true;
      return;
    }else if(clusterID.toLowerCase().contains("examplevendor")){
      VALID = true;
      return;
    }
    
    // Blank or whitespace-only identifiers end the JVM here, before the configuration is scanned.
    if( clusterID.trim().equals("") ){
      System.out.println("NO CLUSTER-ID");
      System.exit(0);
    }

    Iterator iterator = conf.iterator();
    String[] tokens = clusterID.split(";");
    java.util.ArrayList arr_url = new java.util.ArrayList();
    String[] v_clusterIDS = null;


    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry) iterator.next();

      if(((String)entry.getKey()).contains("yarn.resourcemanager.webapp.address")){
        arr_url.add(entry.getValue());
      }
      
      if(((String)entry.getKey()).contains("yarn.resourcemanager.hostname")){
        arr_url.add(entry.getValue());
        // If several keys match, the last one seen in iteration order wins.
        yarnHost  = ((String)entry.getValue()).trim();
      }
      
      if(((String)entry.getKey()).contains("mapreduce.jobtracker.address")){
        String XX = (String)entry.getValue();
        // Keeps only the host before the first colon, so "localhost:8021" gives "localhost".
        jobtrackerHost = XX.split(":")[0].trim();
        arr_url.add(entry.getValue());
      }

    }
    
    // A local jobtracker or a wildcard RM hostname counts as valid without consulting clusterID.
    if(jobtrackerHost.equalsIgnoreCase("localhost")){
      VALID = true;
      return;
    }
    
    if(yarnHost.equalsIgnoreCase("0.0.0.0")){
      VALID = true;
      return;
    }

    v_clusterIDS = clusterID.split(",");
    for(int j=0; j<v_clusterIDS.length; j++){
      
      String v_clusterID = v_clusterIDS[j].toLowerCase();

      for (Object obj : arr_url) {
        String url = ((String) obj).toLowerCase();

        if ( url.contains(v_clusterID) == true ) {
          found=true;
          break;
        }

        if(found){
          break;
        }
      }/*for arr_url*/
      
      if(found){
        break;
      }
    }

    if (!found) {
      System.out.println("INVALID CLUSTER-ID");
      System.exit(0);
    }
    
  }

  private static boolean isUrlReachable(String url) {
    boolean result = false;
    if (!url.startsWith("http://")) {
      url = "http://" + url;
    }

    try {
      URL u = new URL(url);
      URLConnection urlConnection = u.openConnection();
      BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
      br.close();
      result = true;
    } catch (Exception e) {
    }

    return result;
  }
  
  /**
   * Takes comma-separated hosts and stops at the first one whose /conf page can be fully read. The
   * content is discarded, so reachability alone decides. If none succeeds it prints a message and
   * exits; VALID is set only on the Windows path.
   */
  public static void sandi20160425(String clusterID){
    boolean found = false;
    
    String os = System.getProperty("os.name").toLowerCase();
    if(os.contains("windows") && !os.contains("server")){
      VALID = true;
      return;
    }

    boolean brk = false;
    String[] tokens = clusterID.split(",");
    for(int i=0; i<tokens.length; i++){
      if( brk ) break;
      String v_url = tokens[i].trim();
      int idx_port = v_url.indexOf(":");
      // indexOf is used here, so a port is added when there is no colon at all or when the first
      // colon is at index 4. For example, "host" becomes "host:8088".
      if( idx_port<0 || idx_port == 4 ){
        v_url = v_url+":8088";
      }
      
      if (!v_url.startsWith("http://")) {
        v_url = "http://" + v_url;
      }
      
      if (!v_url.endsWith("/conf")) {
        v_url += "/conf";
      }
      System.out.println("v_url :"+v_url);
      
      BufferedReader br = null;
      try {
        URL url = new URL(v_url);
        URLConnection urlConnection = url.openConnection();
        
        
        br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

        StringBuilder xml_content = new StringBuilder();
        String strLine;
        int count = 0;

        while ((strLine = br.readLine()) != null) {
          if (count == 0) {
            xml_content.append(strLine);
          } else {
            xml_content.append("\n").append(strLine);
          }
          count++;
        }
        br.close();
        found = true;
        brk = true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    if (!found) {
      System.out.println("INVALID HOST-CLUSTER");
      System.exit(0);
    }
    
  }
  
  /**
   * Fetches /conf for each comma-separated host and collects the host part of the exactly named
   * webapp-address property. found is set only when a collected host equals the whole clusterID
   * string, not the current token. Any Windows edition, server included, skips the check.
   */
  public static void sandiOrg(String clusterID){
    boolean found = false;
    
    String os = System.getProperty("os.name").toLowerCase();
    if(os.contains("windows")){
      VALID = true;
      return;
    }

    String[] tokens = clusterID.split(",");
    for(int jj=0; jj<tokens.length; jj++){
      BufferedReader br = null;
      String v_url = tokens[jj].trim();
      int idx_port = v_url.indexOf(":");
      if( idx_port<0 || idx_port == 4 ){
        v_url = v_url+":8088";
      }
      
      if (!v_url.startsWith("http://")) {
        v_url = "http://" + v_url;
      }

      if (!v_url.endsWith("/conf")) {
        v_url += "/conf";
      }

      try {

        URL url = new URL(v_url);
        InetAddress ia = InetAddress.getLocalHost();
        String hostname = ia.getHostName();
        hostname = hostname.trim();
        hostname.replaceAll(" ","_");
        String address = ia.getHostAddress();
        
        URLConnection urlConnection = url.openConnection();
        
        
        br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

        StringBuilder xml_content = new StringBuilder();
        String strLine;
        int count = 0;

        while ((strLine = br.readLine()) != null) {
          if (count == 0) {
            xml_content.append(strLine);
          } else {
            xml_content.append("\n").append(strLine);
          }
          count++;
        }
        br.close();

        String content = xml_content.toString();

        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
        Document doc = docBuilder.parse(new ByteArrayInputStream(content.getBytes()));
        doc.getDocumentElement().normalize();
        NodeList nodes = doc.getElementsByTagName("property");

        java.util.ArrayList arr_url = new java.util.ArrayList();

        for (int i = 0; i < nodes.getLength(); i++) {
          Element element = (Element) nodes.item(i);
          String tname = getTagValue("name", element);
          String tvalue = getTagValue("value", element);

          if (tname.equals("yarn.resourcemanager.webapp.address")) {
            // Keeps the text before the first colon, so "rm1:8088" gives "rm1".
            String host = tvalue.split(":")[0];
            arr_url.add(host);
          }
        }
        
        
        
        for(Object obj :arr_url){
          String cluster = (String)obj;
          if(cluster.equals(clusterID)){
            found=true;
          }
        }
        
        
        // This is set after every successful fetch and parse, whether or not a host matched.
        VALID = true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    if (!found) {
      System.out.println("INVALID CLUSTER-ID");
      System.exit(0);
    }
    

  }
  
  /**
   * Returns the trimmed text of the first child node of the first sTag element under eElement. A
   * missing tag, an empty element such as <value/>, or any other failure yields "".
   */
  public static String getTagValue(String sTag, Element eElement) {
    try {
      NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
      Node nValue = nlList.item(0);
      return nValue.getNodeValue().trim();
    } catch (Exception e) {
      return "";
    }
  }
  
  /**
   * A new Configuration loads the default resources found on the classpath, and FileSystem.get
   * returns the default file system they name. The caller owns the returned stream and must close
   * it. Open failures are rethrown unchecked.
   */
  public static InputStream getHDFSInputStream(String sourceFile){
    FSDataInputStream fstream = null;
    Configuration conf = new Configuration();

    try {
      
      FileSystem fs = FileSystem.get(conf); 

      Path pt_hdfs = new Path(sourceFile);  

      fstream = fs.open(pt_hdfs);
      
    } catch (Exception e) {
      throw new RuntimeException("Unable to open HDFS file: " + sourceFile, e);
    }
    
    return fstream;
  }
  
  /**
   * Trims the entry, cuts it at the first inner space, and fails only if what remains sorts
   * lexicographically before izJar. The comparison is by character, not by version number:
   * "lib-1.2 x" against "lib-1.10" compares '2' with '1' and so returns true.
   */
  public static boolean isValidLibrary(String one, String izJar){
    boolean result = true;
    String ione = one.trim();
    int pos = ione.indexOf(" ");
    if(pos>0){
      ione = ione.substring(0,pos);
    }
    if(ione.compareTo(izJar)<0){
      result = false;
    }
    
    return result;
  }
  
}
