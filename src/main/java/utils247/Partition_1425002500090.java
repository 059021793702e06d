/*
 * Routes each record of a Hadoop output job into a subdirectory built from fields of its
 * tab-separated value. getRecordWriter reads the job property "Partition_1425002500090" and parses
 * column indexes, an optional splitter and optional positions into instance fields. The parent's
 * writer then calls generateFileNameForKeyValue for each record, which reads those fields, so
 * getRecordWriter must run first. The extracted pieces are joined with "/" and placed in front of
 * a "hgrid247-" leaf name. A record that yields no piece goes straight to the leaf file.
 */
package utils247;

import cascading.solusi247.utility.Constanta;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordWriter;
import org.apache.hadoop.mapred.lib.MultipleTextOutputFormat;
import org.apache.hadoop.util.Progressable;

public class Partition_1425002500090 extends MultipleTextOutputFormat<Text, Text>{
    private int columnIndex = -1;
    private String splitter;

    private boolean singleColumn = true;
    private int[] columnIndexes;
    private int[] positions = null;

    /**
     * A name with exactly one dash keeps only its part after the dash, so "part-00003" becomes
     * "hgrid247-00003". Any other name is kept whole after the prefix.
     */
    protected String generateLeafFileName(String name){
        String[] tmp;
        tmp = name.split("-");
        if(tmp.length == 2){
            return "hgrid247-" + tmp[1];
        }else{
            return "hgrid247-" + name;
        }
    }

    @Override
	public RecordWriter getRecordWriter(FileSystem fs, JobConf job, String name, Progressable progress) {
		RecordWriter result = null;
		String partitionValue = job.get("Partition_1425002500090");
		try{
			// If the parent throws, the exception is swallowed and null is returned, but parsing
			// below still runs.
			result = super.getRecordWriter(fs, job, name, progress);
		}catch(Exception e){
		}
		// Without the property the fields keep their defaults: columnIndex stays -1, so every
		// record goes to the leaf file.
		if(partitionValue != null){
			// format: columns \u00d2 splitter \u00d2 positions
			String[] split = partitionValue.split("\u00d2");
			String[] split2;
			try{
				// A single entry such as "3" selects single-column mode, while "1,4" switches to
				// multi-column mode.
				if((split2 = split[0].split(",")).length == 1){
					columnIndex = Integer.parseInt(split[0]);
		            if(split.length >= 2){
		                splitter = Constanta.getSplitter(split[1]);
		            }if (split.length >= 3) {
		            	String[] split3 = split[2].split(",");
		            	positions = new int[split3.length];
		            	for(int i = 0; i<split3.length;i++){
		            		positions[i] = Integer.parseInt(split3[i]);
		            	}	
				}
	            }
	            else{
	                singleColumn = false;
	                columnIndexes = new int[split2.length];
	                for(int i=0;i<split2.length;i++){
	                    columnIndexes[i] = Integer.parseInt(split2[i]);
	                }
	                if(split.length >= 2){
	                    splitter = Constanta.getSplitter(split[1]);
	                }
	                //create offset
	                String[] split3 = split.length >= 3 ? split[2].split(",") : new String[0];
	                positions = new int[split3.length];
	            	for(int i = 0; i<split3.length;i++){
	            		positions[i] = Integer.parseInt(split3[i]);
	            	}	
	            }
			}catch(Exception e){e.printStackTrace();
        }
	}
        return result;
    } 
    @Override
    protected String generateFileNameForKeyValue(Text key, Text value, String name){
        String[] tmp;
        String res;
        if((tmp = name.split("-")).length == 2)
            res = "hgrid247-" + tmp[1];
        else res = "hgrid247-" + name;

        String parsingResult = "";
        if(singleColumn){
        	if(columnIndex >= 0){
        		try{
        			// With columnIndex 1, no splitter and positions "0,3", the value "a\t20150227"
        			// gives substring(0, 4), which is "2015", and the path "2015/hgrid247-00003".
        			String[] extractValue = value.toString().split("\\t");
        			String value1 = extractValue[columnIndex];
        			if(splitter == null || splitter.equals("")){

        				if(positions != null && positions.length>1){
        					parsingResult = extractValue[columnIndex].substring(positions[0], positions[1]+1);
        				}else{
        					parsingResult = extractValue[columnIndex];
        				}
        			}else{
        				// String.split treats the splitter as a regex, and each entry in positions
        				// picks one piece, so positions 0,1 join the first two pieces with "/".
        				String[] extractValue2 = value1.split(splitter);	
        				for(int i=0;i<positions.length;i++){
        					if(i==0){
        						parsingResult = extractValue2[positions[i]];
        					}else{
        						parsingResult += "/" + extractValue2[positions[i]];
        					}
        				}
        			}	
        		}catch(Exception e){}
        		// An out-of-range index stops extraction, but any part built before it is kept.
        		if(!parsingResult.equals("")){
        			return parsingResult + "/" + res;
        		}else return res;	
        	}
        	else return res;
        }else{
            // This branch has no try/catch, so a bad column index or substring range throws out of
            // the method.
            String[] tmp2 = value.toString().split("\t");
            if(splitter == null || splitter.equals("")){
            	if(positions != null){
            		// With columns 1,2 and positions 0,3,0,1, column 1 gives substring(0, 4) and
            		// column 2 gives substring(0, 2).
            		if(positions.length>columnIndexes.length){
            			// positions hold a start/end pair per column
            			int i = 0;
            			for(int j=0;j<columnIndexes.length;j++){            				
            				if(j==0){
            					parsingResult = tmp2[columnIndexes[j]].substring(positions[i], positions[i+1]+1);
            					
            				}else{
            					parsingResult += "/" + tmp2[columnIndexes[j]].substring(positions[i], positions[i+1]+1);
            				}
            				i += 2;
            			}
            		}else{
            			// If there are no more positions than columns, the positions are ignored
            			// and each whole column value is used.
            			for(int i = 0; i < columnIndexes.length; i++){
            				if(i==0){
            					parsingResult = tmp2[columnIndexes[i]];
            				}else{
            					parsingResult += "/" + tmp2[columnIndexes[i]];
            				}
            			}
            		}
            	}
            }			
            else{
                // The loop stops at the shorter of the two arrays, and positions[i] picks the
                // split piece of column i.
                for (int i = 0; i< columnIndexes.length && i < positions.length; i++){
                    
                	String[] splitValue = (tmp2[columnIndexes[i]].split(splitter));
                                        
                    if (i==0){
                    		parsingResult = splitValue[positions[i]];
                    }
                        
                    else
                    	parsingResult += "/" + splitValue[positions[i]];
                }
            }       
                
            if(!parsingResult.equals("")){
                return parsingResult + "/" + res;
            } else{
                return res;
            }
        }

    }

}
