/*
 * Plans splits of text files so that each split ends just after a record delimiter, keeping
 * records whole. The delimiter comes from "hgrid247.record.delimiter" (default "//", with each
 * literal "\s" turned into a space). Compressed files become one split each, and uncompressed
 * files no longer than a block also become one split. Larger files are walked one block at a time
 * by findDelimiter, which shares splitStart, searchPos and splitLimit with getSplits through
 * fields, so getSplits calls on one instance must not overlap. Each split is read by
 * CustomDelimiterTextRecordReader.
 */
package cascading.solusi247.tap.custom;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.hadoop.fs.BlockLocation;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.compress.CompressionCodec;
import org.apache.hadoop.io.compress.CompressionCodecFactory;
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.FileSplit;
import org.apache.hadoop.mapred.InputSplit;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordReader;
import org.apache.hadoop.mapred.Reporter;

public class CustomDelimiterRecordInputFormat extends FileInputFormat
{
	private long splitStart;
	/**
	 * One past the last byte findDelimiter read; after a match this is the end of the current
	 * split.
	 */
	private long searchPos;
	/**
	 * File offset where the next delimiter search starts.
	 */
	private long splitLimit;
	/**
	 * Overwritten with each file's block size, which is the target split length.
	 */
	private long blockSize=300;
	private StringBuilder delimiterBuffer=new StringBuilder();
	private String delimiter="//";

	@SuppressWarnings("deprecation")
	protected boolean isSplitable( FileSystem fs, Path file )
	{
		CompressionCodecFactory compressionCodecs = new CompressionCodecFactory( fs.getConf() );
		// A file matched by a codec (e.g. a ".gz" file) is not splittable and becomes one
		// whole-file split.
		return compressionCodecs.getCodec( file ) == null;
	}

	@SuppressWarnings("unused")
	public RecordReader getRecordReader(
      InputSplit input, JobConf job, Reporter reporter)
      throws IOException {

    try{
    	return  new CustomDelimiterTextRecordReader((FileSplit) input,job);
    }
    catch( IOException exception )
    {
      throw exception;
    }
  }
	
	

	public InputSplit[] getSplits(JobConf job, int numSplits) throws IOException {
	    delimiter = job.get("hgrid247.record.delimiter");
		if(delimiter==null)
			delimiter="//";
		
		// E.g. a configured "\s|\s" becomes " | ".
		delimiter = delimiter.replace("\\s", " ");
		
		// Matching is done on UTF-8 bytes, so multi-byte characters in the delimiter are matched
		// byte by byte.
		byte[] delimiterBytes=delimiter.getBytes("UTF-8");
		FileStatus[] files = listStatus(job);
	    FileSystem fs=FileSystem.get(job);
	    ArrayList<FileSplit> splitArray=new ArrayList<FileSplit>();
	    for (FileStatus file: files) 
	    { 
	    	long length = file.getLen();
		    blockSize=file.getBlockSize();
		    BlockLocation[] blocks = fs.getFileBlockLocations(file, 0, length);
	    	getHosts(blocks);
	    	FSDataInputStream fsin=fs.open(file.getPath());
		    if (isSplitable(fs, file.getPath())) { 
		    	
		    	if( length <= blockSize )
		    	{
		    		String[] splitHosts = getHosts(fs.getFileBlockLocations(file,0,length));
		    		splitArray.add(new FileSplit(file.getPath(),0,length,splitHosts));
		    	}
		    	else
		    	{
		    		boolean foundDelimiter=true;
		    		splitStart=0;
		    		searchPos=0;
		    		// The search starts one delimiter length before the block end so a delimiter
		    		// straddling that end is still found; e.g. block 128 and "//" start at 126,
		    		// and "//" at 126-127 gives a split of exactly 128 bytes.
		    		splitLimit=splitStart+blockSize-delimiterBytes.length;
		    		// a delimiter longer than the block size leaves this file without splits
		    		if(splitLimit>=0)
		    		{
		    		while(foundDelimiter)
		    		{
		    			// A remainder of at most one block ends the file; it becomes the last
		    			// split only if it is at least as long as the delimiter.
		    			if((length-splitStart)<=blockSize){
		    				if((length-splitStart)>=delimiterBytes.length)
		    				{
		    					String[] splitHosts = getHosts(fs.getFileBlockLocations(file,splitStart,length));
		    					splitArray.add(new FileSplit(file.getPath(),splitStart,length-splitStart,splitHosts));
		    				}
		    				break;
		    			}
		    			else{
		    			foundDelimiter=findDelimiter(delimiterBytes,fsin);
		    			if(foundDelimiter){
		    					// The split runs from splitStart to just after the delimiter just
		    					// found.
		    					String[] splitHosts = getHosts(fs.getFileBlockLocations(file,splitStart,searchPos));
		    					splitArray.add(new FileSplit(file.getPath(),splitStart,searchPos-splitStart,splitHosts));
		    					if(searchPos<length){
		    						splitStart=searchPos;
		    						// The next search starts one block past the new start less the
		    						// delimiter length, or at the file end less the delimiter
		    						// length when that block would pass the end.
		    						splitLimit=searchPos+blockSize;
		    					if(splitLimit<length)
		    						splitLimit=splitLimit-delimiterBytes.length;
		    					else
		    						splitLimit=length-delimiterBytes.length;
		    					}
		    					else
		    						break;
		    				}
		    			else{
		    				// With no delimiter before end of file,
		    				// everything up to where the search stopped becomes the last split,
		    				// and the loop ends.
		    				String[] splitHosts = getHosts(fs.getFileBlockLocations(file,splitStart,searchPos));
	    					splitArray.add(new FileSplit(file.getPath(),splitStart,searchPos-splitStart,splitHosts));
		    			}
		    			}
		    		}
		    		}
		    		
		    		
		    	}
		    }
		    else { 
		    	// A non-splittable file becomes a single split whose hosts are those of all its
		    	// blocks.
		    	fs.getFileBlockLocations(file, 0, length);
		    	String[] splitHosts = getHosts(blocks);
		    	splitArray.add(new FileSplit(file.getPath(), 0, length, splitHosts));
		    } 
		    // The stream opened for delimiter searching is closed after each file.
		    fsin.close();
	    	
	    }
	   
	    InputSplit[] splits=new  InputSplit[splitArray.size()];
	    for(int i=0;i<splitArray.size();i++)
	    	splits[i]=splitArray.get(i);
	    
	    return splits; 
	  }
	
	/**
	 * Scans forward from splitLimit for searchBytes and leaves searchPos one past the last byte
	 * read. Returns false on end of file; a read error is thrown as an unchecked exception.
	 */
	private boolean findDelimiter( byte[] searchBytes, FSDataInputStream fsin )
	  {
	  int b;
	  int matchPos = 0;
	  boolean foundDelimiter=true;
	  // searchPos restarts at splitLimit and counts every byte read, including the one that
	  // returns -1.
	  searchPos=splitLimit;

	  try
	    {
		fsin.seek(splitLimit);
	    for(;;)
	      {
	    	  b = fsin.read();
	    	  searchPos++;
	    	  if (b == -1)
		    	{
		    	  foundDelimiter=false;
		    	  break; // EOF
		    	}

	      // read returns 0..255, so the delimiter byte is masked to compare as unsigned.
	      if( b == ( searchBytes[ matchPos ] & 0xff ) )
	        {
		        delimiterBuffer.append((char)b);
	    	  matchPos++;
	        if( matchPos >= searchBytes.length )
	          {
	        	
	            break;
	          }
	        	
	        }
	      else{
	    	  // Keeps any partial match that the mismatching byte still continues, as the record
	    	  // reader does.
	    	  matchPos = CustomDelimiterTextRecordReader.restartMatch( searchBytes, matchPos, b ); // start the search again 
	        }
	      }
	     
	    }
	  catch( Exception exception )
	    {
		  exception.printStackTrace();
		  foundDelimiter=false;
		  throw new RuntimeException( exception );
	    }
	  return foundDelimiter;
	  }
	
	/**
	 * Merges the hosts of all given blocks, dropping duplicates and keeping first-seen order.
	 */
	public String[] getHosts(BlockLocation[] blockLocation) throws IOException
	{
		String[] hosts;
		ArrayList<String> hostslist=new ArrayList<String>();
		for(int i=0;i<blockLocation.length;i++)
		{
			hosts=blockLocation[i].getHosts();
			for(int j=0;j<hosts.length;j++){
			if(!inList(hosts[j],hostslist))
				hostslist.add(hosts[j]);
			}
		}
		hosts=new String[hostslist.size()];
		for(int i=0;i<hostslist.size();i++)
			hosts[i]=hostslist.get(i);
		return hosts;
	}
	
	public boolean inList(String inhost,ArrayList<String> hostslist)
	{
		boolean alreadyInList=false;
		for(int i=0;i<hostslist.size();i++)
		{
			if(inhost.equals(hostslist.get(i)))
			{
				alreadyInList=true;
				break;
			}
		}
		return alreadyInList;
	}
}
