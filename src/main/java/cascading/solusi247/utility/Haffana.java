/*
 * Checks in its constructor that the cluster at host NNM reports a BlockPoolId equal to biID, and
 * throws if it does not.
 */
package cascading.solusi247.utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/*
 * Validate haffana clustering
 * */
public class Haffana {
	public Haffana(String NNM, String biID)
	{
		int validated = 0;
		try
		{
			// Reads the whole JMX response into one string and echoes each line to standard
			// output.
			URL oracle = new URL("http://"+NNM+":50070/jmx");
	        URLConnection yc = oracle.openConnection();
	        BufferedReader in = new BufferedReader(
	                                new InputStreamReader(
	                                yc.getInputStream()));
	        String inputLine;
	        StringBuilder b = new StringBuilder();
	        int i = 0;
	        while ((inputLine = in.readLine()) != null)
	        {
	        	System.out.println(inputLine);
	        	if(i==0)
	        		b.append(inputLine);
	        	else
					b.append("\n").append(inputLine);
	        	i++;
	        }
	        in.close();
	        
	        String jmx = b.toString();
	        int idx = jmx.indexOf("BlockPoolId");
	        if(idx>=0)
	        {
	        	int ix = jmx.indexOf(",", idx);
	        	if(ix>=0)
	        	{
	        		// Takes the text from 14 characters past the start of "BlockPoolId" (the
	        		// 11-character name plus three separator characters) up to the next comma,
	        		// then removes double quotes.
	        		String key = jmx.substring(idx+14, ix);
	        		key = key.replace("\"", "");
	        		if(key.equals(biID))
	        			validated = 1;
	        	}
	        }
		}catch(Exception e){}
        // Any failure, including a connection error, leaves validated at 0 and so ends in the same
        // "Illegal Farm Cluster" exception.
        if(validated==0)
        	throw new RuntimeException("Illegal Farm Cluster");
	}
}
