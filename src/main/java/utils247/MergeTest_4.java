/*
 * Runs a single-input Cascading flow on Hadoop. It reads one HDFS text path, passes each line
 * through a first transformer and a one-branch Merge, then through a second transformer whose
 * declared output field is F1, and writes to a replace-mode sink. main prints a banner and calls
 * run through ToolRunner. run resets its settings and applies an optional properties file for
 * compression, task counts and the source and sink paths, and it validates the source path before
 * building the flow. A listener receives the node map from getMapFlow, whose IDs match the tap and
 * pipe labels, plus the paths, the name node and an optional external ID, and prints its message
 * once the cascade completes.
 */
package utils247;

import cascading.cascade.Cascade;
import cascading.solusi247.operation.Labels;
import cascading.cascade.CascadeConnector;
import cascading.flow.Flow;
import cascading.flow.FlowConnector;
import cascading.flow.hadoop.HadoopFlowConnector;
import cascading.pipe.Each;
import cascading.pipe.Merge;
import cascading.pipe.Pipe;
import cascading.scheme.hadoop.TextLine;
import cascading.solusi247.flow.ChildNode;
import cascading.solusi247.flow.GraphFlowListenerLastUpdate;
import cascading.solusi247.flow.HGridPartitionMultipleTextOutput;
import cascading.solusi247.flow.Node;
import cascading.solusi247.flow.TextLine247;
import cascading.solusi247.hdfs.HdfsUtil;
import cascading.solusi247.scheduler.Logger2;
import cascading.solusi247.transform.IdentityTransform;
import cascading.solusi247.transform.Transformation247;
import cascading.tap.SinkMode;
import cascading.tap.Tap;
import cascading.tap.hadoop.Hfs;
import cascading.tuple.Fields;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.conf.Configured;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;

/**
 * Implements Tool so ToolRunner strips generic Hadoop options before run reads the positional
 * arguments.
 */
public class MergeTest_4 extends Configured implements Tool
{
    /**
     * Sized for the one source path recorded in run.
     */
    private String[] inputPaths = new String[1]; 
    private String[] outputPaths = new String[1];
    /**
     * Set only through setLogger and passed to the listener as is, so it stays null if setLogger
     * is never called.
     */
    private Logger2 logger;    
    private String displayGraph = "Y";
    private String action2InputDir = "L";
    private String reducerNumber = "0";
    private String mapNumber = "0";
    private String compressOutput = "N";     
    private String compressType = ""; 
    private String jobtrackerURL = "localhost:50030";
    private String externalID = "";
    private String logPath = "";    
    /**
     * Properties from the optional config file, which are also consulted for the source and sink
     * paths.
     */
    private Properties config = new Properties();    
      
     
    public static void main(String[] args)
    {
        System.out.println();
        System.out.println("  HGRID247 Version : 1.3.6");
        System.out.println();
        System.out.println("       SS         OOO    LL         UU      UU     SS      II    222          44  44   77777777777");
        System.out.println("     SS  SS S    OO OO   LL         UU      UU   SS  SS S  II  22  22        44   44  77        77");
        System.out.println("    SS    SSS   OO   OO  LL         UU      UU  SS    SSS  II 22     22     44    44           77 ");
        System.out.println("  SS           OO     OO LL         UU      UU SS          II         22   44     44          77  ");
        System.out.println("    SS         OO     OO LL         UU      UU   SS        II         22  44      44         77   ");
        System.out.println("      SSSS     OO     OO LL         UU      UU    SSSS     II        22  44       44        77    ");
        System.out.println("         SS    OO     OO LL         UU      UU        SS   II       22   44444444444       77    ");
        System.out.println("  SSS     SS   OO     OO LL         UU      UU SSS      SS II     22              44      77     ");
        System.out.println("  S SS     SS   OO   OO  LL         UU      UU S SS   SS   II    22               44     77      ");
        System.out.println("      SS SS      OO OO   LL      LL  UU    UU     SS SS    II  222    22          44   77       ");
        System.out.println("       SS         OOO    LLLLLLLLLL   UUUUUU       SS      II  222222222          44  77        ");
        System.out.println();
        System.out.println("Copyright 2012 Example Corp. All Rights Reserved.");
        System.out.println();        
        
        try
        {
             // ToolRunner passes only the arguments left after generic options to run.
             int res = ToolRunner.run(new Configuration(), new MergeTest_4(), args);
             System.exit(res);
        }
        catch (Exception ex)
        {
            // On a missing positional argument, only the needed parameters are printed and main
            // returns without calling System.exit; any other exception prints its trace and exits
            // with status 1.
            if(ex instanceof ArrayIndexOutOfBoundsException)
            {
                System.out.println("Needed parameter(s) : <HFS-Source_1> <HFS-Sink_5> ");
            }
            
           
            else
            {
                ex.printStackTrace();
                System.exit(1);
            }
        }
        
        
        
    }
    
    /**
     * Returns 0 after the cascade completes, unless the source path fails validation, in which
     * case the JVM exits with status 1 from inside run.
     */
    @Override
    public int run(String[] args)
    {
        
        // Defaults applied on every call before the config file can override them.
        reducerNumber = "Default";
        mapNumber = "Default";
        action2InputDir = "L";
        jobtrackerURL = "localhost:50030";
        compressType = "GzipCodec";
        displayGraph = "N";
        compressOutput = "N";
        logPath = "";
        
        String className = MergeTest_4.class.getName();
        // Resolves to utils247.MergeTest_4.conf in the working directory; a missing or unreadable
        // file leaves the defaults in place.
        String configName = className  + ".conf";
        
        try
        {
            FileInputStream fin = new FileInputStream(configName);
            try
            {
                config.load(fin);  
            }
            finally
            {
                fin.close();
            }
            
            displayGraph = config.getProperty("displayGraph",displayGraph);  
            action2InputDir = config.getProperty("action2InputDir",action2InputDir);
            jobtrackerURL = config.getProperty("jobtrackerURL",jobtrackerURL);
            reducerNumber = config.getProperty("reducerNumber",reducerNumber);
            mapNumber = config.getProperty("mapNumber",mapNumber);
            compressOutput = config.getProperty("compressOutput",compressOutput);
            compressType = config.getProperty("compresstype",compressType);
            logPath = config.getProperty("logpath",logPath);   
        }
        catch(Exception ex){}
        
        Properties properties = new Properties();
        
        int reduceValue;
        
        // Compression is controlled only through these job properties, since the sink scheme below
        // is built without a compression flag.
        if(compressOutput.equals("Y"))
        {
            properties.setProperty("mapred.output.compress", "true");
            properties.setProperty("mapred.output.compression.codec", "org.apache.hadoop.io.compress." + this.compressType);                   
        }          
        
        try
        {
            // The default "Default" is not a number, so parsing throws and no reduce task count is
            // set. A config value of 4 sets mapred.reduce.tasks to "4", and zero or negative
            // values are skipped.
            reduceValue = Integer.parseInt(reducerNumber);  

            if(reduceValue > 0)            
                properties.setProperty("mapred.reduce.tasks", reduceValue + "");

        }
        catch(Exception ex){}

        try
        {
            // Same rule for the map task count, reusing the same local variable.
            reduceValue = Integer.parseInt(mapNumber);  

            if(reduceValue > 0)            
                properties.setProperty("mapred.map.tasks", reduceValue + "");

        }
        catch(Exception ex){}
        
        cascading.property.AppProps.setApplicationJarClass( properties, MergeTest_4.class );
        FlowConnector flowConnector = new HadoopFlowConnector( properties ); 
         
        CascadeConnector cascadeConnector = new CascadeConnector(); 
        
        Fields outFields;
        byte[] inputTypeArray;
        byte[] outputTypeArray;
        
        Transformation247 transformator;
        outFields = getField_outField_778500();
        inputTypeArray = getByteArry_inputFieldType_778500();
        outputTypeArray = getByteArry_outputFieldtype_778500();
        // First transformer, named Transformator_1 to match the node ID used in getMapFlow.
        transformator = new Transformation247(outFields,inputTypeArray,outputTypeArray,"Transformator_1");
        transformator.setLabel("TRA_Transformator_1");
       
        addTransform_fun_778500(transformator);   
        
        // transform_of_MergePipe first holds the head Each named each_1371183778475 and is later
        // reassigned to the tail Each, so it names different pipes at different steps.
        Pipe transform_of_MergePipe,merge1;        
        
        
        //Merge part
        
        Pipe[] MergePipes = new Pipe[]{transform_of_MergePipe = new Each("each_1371183778475", getField_inField_778500(),transformator)};
        // Pipe.pipes returns the single head pipe as an array, so the Merge below has exactly one
        // incoming branch.
        Pipe[] MergePipes2 = Pipe.pipes( MergePipes );
        Merge merge;
        // merge1 and merge refer to the same Merge, labelled MRG_Merge_1.
        merge1 = merge = new Merge(MergePipes2);
        Labels.set(merge, "MRG_Merge_1");
        
        //End of Merge part 
        
        Fields transformator_outFields;
        byte[] transformator_inputTypeArray,transformator_outputTypeArray;
        
        transformator_outFields = getField_outField_072432();
        transformator_inputTypeArray = getByteArry_inputFieldType_072432();
        transformator_outputTypeArray = getByteArry_outputFieldtype_072432();
        // The transformator variable is reused; the first transformer stays attached to the head
        // pipe built above.
        transformator =	new Transformation247(transformator_outFields,transformator_inputTypeArray,transformator_outputTypeArray,"Transformator_5");
        
        transformator.setLabel("TRA_Transformator_5");
        
        addTransform_fun_072432(transformator);        
        // This Each on the merge output is the tail passed to connect; it selects line as input
        // while its transformer declares F1 as output.
        transform_of_MergePipe = new Each(merge1,getField_inField_072432(),transformator);
        
        //READ SOURCE PATH FROM CONFIGFILE, FALLING BACK TO ARGS
        TextLine textLine;
        textLine  = new TextLine();
        // args[0] is read even when the config supplies a path, so a missing first argument still
        // throws before the config is consulted.
        String input_hfsTap_Path =  args[0];//SOURCE PATH
        
        // Config key input_hfsTap_3774452 overrides the argument. If HdfsUtil rejects the
        // resulting path, the process exits with status 1 at once, before any flow or listener is
        // created.
        if(!HdfsUtil.validInputPath(input_hfsTap_Path = config.getProperty("input_hfsTap_3774452",input_hfsTap_Path)))
        {            
            System.exit(1);
        }
           
        Tap hfsTap;
        hfsTap = new Hfs(textLine,input_hfsTap_Path);
        Labels.set(hfsTap, "HFS-Source_1");
        // The listener is given the path actually used, after any config override.
        inputPaths[0] = input_hfsTap_Path;
        
        //READ SINK PATH FROM CONFIGFILE, FALLING BACK TO ARGS
        String output_hfsTap_Path = config.getProperty("output_hfsTap_0105451",args[1]);//SINK PATH
      
        // The sink path above evaluates args[1] as its default even when output_hfsTap_0105451 is
        // set in the config, so two positional arguments are always required.
        TextLine247 textLine_sh = new TextLine247();        
        
        textLine_sh.setMyOutputFormat(HGridPartitionMultipleTextOutput.class);
     
        Tap sink;         
        // REPLACE removes existing output at the sink path before the job writes.
        sink = new Hfs(textLine_sh,output_hfsTap_Path,SinkMode.REPLACE); 
        Labels.set(sink, "HFS-Sink_5");
        outputPaths[0] = output_hfsTap_Path;
        
        System.out.println("Test 0");
        
        // Single-source form of connect: the one tap feeds the one head pipe.
        Flow flow = flowConnector.connect("HGrid247-MergeTest_4",hfsTap,sink,transform_of_MergePipe);
                                 
        GraphFlowListenerLastUpdate graphListener = new GraphFlowListenerLastUpdate();
        graphListener.setMapFlow(getMapFlow());

        try
        {
            // Any exception while setting the log path is ignored so the run continues.
            graphListener.setLogPath(logPath);
        }

        catch(Exception ex){
        }
        graphListener.setDisplayGraph(displayGraph);
        graphListener.setAction2InputDir(action2InputDir);
        graphListener.setJobtrackerURL(this.jobtrackerURL);
        
        graphListener.setInputOutputPath(inputPaths, outputPaths);
        // Passes whatever setLogger stored, possibly null.
        graphListener.setLogger(logger);         
        
        System.out.println("Test 1");
        
        if(args != null)
        {
            if(args.length > 0)
            {
                // The last argument is always taken as the name node, whatever it holds.
                String nameNode = args[args.length-1];
                graphListener.setNameNode(nameNode);
            }
            
            if(args.length > 2)
            {
                // Each argument from index 2 on that has no '=' and does not start with -D
                // replaces externalID, so the last qualifying one wins. Example: in, out, job7, nn
                // gives name node nn and an external ID set first to job7, then to nn.
                for(int i=2;i<args.length;i++)
                {
                    if(!args[i].contains("=") && !args[i].startsWith("-D"))
                    {
                        this.externalID = args[i];
                        graphListener.setExternalID(externalID);
                    }
                }
            }
            
        }
         
        System.out.println("Test 2");
        
        graphListener.setCascadeClass(MergeTest_4.class);
        
        flow.addListener(graphListener);
        Cascade cascade;
        cascade = cascadeConnector.connect(flow);
        // Blocks until the flow finishes; the listener thread is stopped only afterwards.
        cascade.complete();
        graphListener.stopThread();  
        
        System.out.println("Test 3");
        
        
        System.out.println(graphListener.getMessage());
      
        
        return 0;
    }    
    
    /**
     * Builds the node map HFS-Source_1 to TRA_Transformator_1 to MRG_Merge_1 to
     * TRA_Transformator_5 to HFS-Sink_5, keyed by node ID. Each ChildNode's second argument is
     * line except on the edge into the sink, where it is F1, matching the field declared by the
     * transformer feeding it.
     */
    private Map getMapFlow()
    {
        Map mapNode = new HashMap();
        
        Node nodetransform_of_MergePipe;
        Node nodemerge1, snode;
        nodetransform_of_MergePipe = new Node("TRA_Transformator_5", "TRA_", "Transformator_5", 536.0, 191.0);
        
        nodetransform_of_MergePipe.addNextNode(new ChildNode("HFS-Sink_5", "F1"));
        
        mapNode.put(nodetransform_of_MergePipe.getID(), nodetransform_of_MergePipe);
        
        
        nodemerge1 = new Node("TRA_Transformator_1", "TRA_", "Transformator_1", 241.0, 152.0);
        nodemerge1.addNextNode(new ChildNode("MRG_Merge_1", "line"));         
        
         mapNode.put(nodemerge1.getID(), nodemerge1);        
        // nodemerge1 is reused for the merge node after the first transformer's node has already
        // been stored.
        nodemerge1 = new Node("MRG_Merge_1", "MRG_", "Merge_1", 394.0, 147.0);        
        nodemerge1.addNextNode(new ChildNode("TRA_Transformator_5", "line"));  
        
        
        mapNode.put(nodemerge1.getID(), nodemerge1);
        //Sink node
        snode = new Node("HFS-Sink_5", "HFSSINK", "HFS-Sink_5", 651.0, 268.0);
        // The sink node is stored with no next nodes, ending the chain.
        mapNode.put(snode.getID(), snode);
        
        //Source node
        snode = new Node("HFS-Source_1", "HFSSOURCE", "HFS-Source_1",94.0, 154.0);
        snode.addNextNode(new ChildNode("TRA_Transformator_1", "line"));
        mapNode.put(snode.getID(), snode);
        
        
        return mapNode;
    }   
      
    public void setArgs(String[] args)
    {
        
    }
    
    /**
     * Stores the logger that run later passes to the listener.
     */
    public void setLogger(Logger2 logger)
    {
       
        this.logger = logger;
    }
    
   public void setStartDate(String startDate)
    {
        
    }
    
    
    /**
     * Current time in the default time zone, formatted as yyyy-MM-dd HH:mm:ss.
     */
    public String getTimeNow()
    {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getDefault());
        String timeNow = formatter.format(calendar.getTime());
        
        return timeNow;        
    }
     
    /**
     * Same fields but joined with underscores, giving a string with no spaces or colons.
     */
    public String timeNow2String()
    {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        formatter.setTimeZone(TimeZone.getDefault());
        String timeNow = formatter.format(calendar.getTime());
        
        return timeNow;        
    }
   
    /**
     * Output field of the second transformer, F1, which the tail Each emits toward the sink.
     */
    public Fields getField_outField_072432()
    {
        Comparable[] field1 = new Comparable[ ] { "F1" };
        return new Fields( field1 );
    } 

    /**
     * Output field of the first transformer, line.
     */
    public Fields getField_outField_778500()
    {
        Comparable[] field1 = new Comparable[ ] {"line" };
        return new Fields( field1 );
    } 
    
    /**
     * Input selector for the tail Each: the line field coming out of the Merge.
     */
    public Fields getField_inField_072432()
    {
        Comparable[] field1 = new Comparable[ ] {"line" };
        return new Fields( field1 );
    }    
    
   /**
    * Input selector for the head Each: the line field of each TextLine tuple.
    */
   public Fields getField_inField_778500()
   {
        Comparable[] field1 = new Comparable[ ] {"line" };
        return new Fields( field1 );
   }

   /**
    * One-element type arrays holding 0, passed unchanged to the Transformation247 constructors.
    */
   public byte[] getByteArry_outputFieldtype_778500()
   {
        byte[] intArray =  new byte[ ] {  0};
        
        return intArray; 
   }    
   
   public byte[] getByteArry_inputFieldType_072432()
   {
        byte[] intArray =  new byte[ ] {  0};
        
        return intArray;
   }

   public byte[] getByteArry_inputFieldType_778500()
   {
        byte[] intArray =  new byte[ ] {  0};
        
        return intArray;
   }
     
   public byte[] getByteArry_outputFieldtype_072432()
   {
        byte[] intArray =  new byte[ ] {  0};
        
        return intArray;
   }
   
   /**
    * Registers an IdentityTransform from input position 0 to output position 0, with an empty
    * parameter, on the first transformer.
    */
   public void addTransform_fun_778500(Transformation247 transform)
   {
	IdentityTransform fun = null;
        int[] inPos,outPos;
        String parameter = "";
         
        inPos = new int[]{0};
        outPos = new int[]{0};
        fun = new IdentityTransform();
        transform.addTransformation(fun,inPos,outPos,parameter);
   }

   /**
    * Same registration for the second transformer.
    */
   public void addTransform_fun_072432(Transformation247 transform)
   {
	IdentityTransform fun = null;
        int[] inPos,outPos;
        String parameter = "";
        
        
        inPos = new int[]{0};
        outPos = new int[]{0};
        fun = new IdentityTransform();
        transform.addTransformation(fun,inPos,outPos,parameter);
   }
   
      
   /**
    * Returns true when the path exists on the file system from a fresh Configuration, whether it
    * is a file or a directory. A missing path prints a message and returns false, and an
    * IOException prints its message and returns false.
    */
   public boolean checkReference(String path) 
    {
        boolean isExists = false;
        
        // Opened only when the path is a file; for a directory it stays null, and the finally
        // block closes it only when it is set.
        FSDataInputStream fsdis = null;        
        FileSystem fs = null;
       
        
        Configuration conf = new Configuration();
        
        try 
        {
            // Create HDFS connection handler
            fs = FileSystem.get(conf);
            
            // New file path handler
            Path filenamePath = new Path(path);
            
            // If the file is exists
            if (fs.exists(filenamePath)) 
            {
                // Check whether the file or directory
                if (fs.isFile(filenamePath)) 
                {
                    // Open file as input stream
                    fsdis = fs.open(filenamePath);
                }
                else 
                {
                    //Input is not a file, ignore
                }
            }
            else
            {
                System.out.println(filenamePath + " does not exist");
                // The finally block still runs on this early return.
                return false;
            }
            
            // Reached for files and directories alike.
            isExists = true;
        } 
        catch (IOException e) 
        {
            // Print the error message
            System.out.println( e.getMessage());
        }
        finally
        {
            try 
            {
                 // Close stream and file system (Very important)
                if (fsdis != null)
                    fsdis.close();    
                // If FileSystem.get threw, fs is still null here, and the resulting exception is
                // swallowed by the catch below, so the method still returns false.
                fs.close();
            } 
            catch (Exception e) 
            {

            }
        }

        return isExists;  
    }     
    
}
