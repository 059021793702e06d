package utils247;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordWriter;
import org.apache.hadoop.mapred.lib.MultipleTextOutputFormat;
import org.apache.hadoop.util.Progressable;

	/**
	 * Output format for flow A's second sink. It writes each record under a subdirectory named
	 * from a key taken from the record value, and is configured through the job property
	 * Partition_1374811545901.
	 */
	public class ChainTest$Partition_1374811545901 extends MultipleTextOutputFormat<Text, Text> {
		private int keyColumn = -1;
		private String keySeparator;
		private int[] keyColumns = null; 
		
		/**
		 * A part name with exactly one dash keeps only its suffix, e.g. part-00000 gives
		 * hgrid247-00000. Any other name is prefixed whole.
		 */
		@Override
		protected String generateLeafFileName(String name) {
			String array[] = name.split("-");
			if (array.length == 2) {
				return "hgrid247-"+array[1]; 
			} else {
				return "hgrid247-"+name;
			}
		}

		/**
		 * The key settings are parsed after super.getRecordWriter returns. That is still in time,
		 * since the returned writer asks generateFileNameForKeyValue for a path only when records
		 * are written.
		 */
		@Override
		@SuppressWarnings("rawtypes")
		public RecordWriter getRecordWriter(FileSystem fs, JobConf job,
				String name, Progressable progress) {
			RecordWriter rw = null;
			String conf = job.get("Partition_1374811545901");

			try {
				rw = super.getRecordWriter(fs, job, name, progress);
			} catch (Exception e) { }

			// Without the property, keyColumn stays -1 and every record goes to the flat file
			// name. A parse error stops at the field that failed and keeps the values read before
			// it.
			if (conf!=null){
				String arrayConf[] = conf.split("\u00d2");
				try {
					keyColumn = Integer.parseInt(arrayConf[0]); 
					if (arrayConf.length >= 2) {
						keySeparator = arrayConf[1];
					}
					if (arrayConf.length >= 3) {
						String ar[] = arrayConf[2].split(",");
						keyColumns = new int[ar.length];
						for (int i=0; i < ar.length; i++) {
							keyColumns[i] = Integer.parseInt(ar[i]);
						}
					}
				} catch (Exception ex) { 
					ex.printStackTrace();
				}
			}
			return rw;
		}

		/**
		 * Value columns are tab-separated. When a separator is set, the chosen keyColumns of that
		 * column are concatenated, e.g. "x|CityA|S1" with separator \| and keyColumns {1} gives
		 * CityA/hgrid247-00000.
		 */
		@Override
		protected String generateFileNameForKeyValue(Text key, Text value, String string) {	
			String name = "";
			String array[] = string.split("-");

			if (array.length == 2) {
				name = "hgrid247-"+array[1]; 
			} else {
				name = "hgrid247-"+string;
			}

			String ret = "";
			if (keyColumn >= 0) {
				String array2[] = value.toString().split("\\t");
				String k = array2[keyColumn];

				if (keySeparator == null || keyColumns == null) {
					ret = array2[keyColumn];
				} else {
					array2 = k.split(keySeparator);
					for(int i=0; i < keyColumns.length; i++) {
						ret += array2[keyColumns[i]];
					}
				}

				ret += "/"+name;
			} else {
				ret = name;
			}

			return ret;
		}
	}
