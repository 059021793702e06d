/*
 * Merges any number of HDFS text inputs into one output directory with a Cascading flow run on
 * Hadoop. main prints a banner and hands the arguments to ToolRunner, which calls run. run loads
 * optional settings from a properties file and builds one source tap and one transform pipe per
 * comma-separated input. It joins all branches in a Merge and writes them to a replace-mode sink.
 * getMapFlow builds a node map whose IDs equal the labels set on the taps and pipes, and a
 * listener receives it with the paths and settings before the cascade runs to completion and the
 * listener's message is printed.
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
import cascading.solusi247.transform.IdentityTransform;
import cascading.solusi247.transform.Transformation247;
import cascading.tap.SinkMode;
import cascading.tap.Tap;
import cascading.tap.hadoop.Hfs;
import cascading.tuple.Fields;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.conf.Configured;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;

/**
 * Implements Hadoop's Tool so ToolRunner can strip generic options such as -D before run sees the
 * remaining positional arguments. The fields hold per-run settings that run first resets, then
 * overrides from the config file and the arguments.
 */
public class Merge2Dir extends Configured implements Tool 
{    
    /**
     * Filled in run from the comma-separated first argument; getMapFlow also iterates over it, so
     * it must be set before getMapFlow is called.
     */
    private String[] sourcePaths;   
    /**
     * Replaced in run by sourcePaths itself before being handed to the listener, so the listener
     * sees one entry per input, not three.
     */
    private String[] inputPaths = new String[3]; 
    /**
     * Holds the single sink path reported to the listener.
     */
    private String[] outputPaths = new String[1];
    private String displayGraph = "Y";
    private String action2InputDir = "L";
    private String reducerNumber = "0";
    private String mapNumber = "0";     
    private String compressOutput = "N";     
    private String compressType = ""; 
    private String jobtrackerURL = "localhost:50030";
    /**
     * Set only when a fourth argument is given.
     */
    private String externalID = "";
    private String logPath = "";    
    /**
     * Receives the key/value pairs of the optional config file; keys missing there fall back to
     * the values reset at the top of run.
     */
    private Properties config = new Properties(); 
        
    /**
     * Prints a banner, runs the tool and exits with run's return value; any exception ends the
     * process with status 1.
     */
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
            // ToolRunner parses generic Hadoop options into the new Configuration and passes only
            // what remains to run, so the indexes used in run count after those options.
            int res = ToolRunner.run(new Configuration(), new Merge2Dir(), args);  
            System.exit(res);             
        } 
        catch (Exception ex)
        { 
            // A missing positional argument surfaces as ArrayIndexOutOfBoundsException from
            // args[0] or args[1] in run and is reported as a usage line instead of a stack trace.
            if(ex instanceof ArrayIndexOutOfBoundsException)
            {
                System.out.println("Usage : Merge2Dir <Source_1,Source_2,..Source_N> <OutpurDir> <Output_Compressed(Y/N)>");               
            }
            else
            {
                ex.printStackTrace();
            } 
            System.exit(1);
        }   
        
                       
    }   
    
    /**
     * Returns 0 once the cascade completes; failures propagate as exceptions to main.
     */
    @Override
    public int run(String[] args)    
    {         
        
        // Resetting every setting here keeps values from an earlier call on the same instance from
        // carrying over; the config file and arguments below may still override them.
        reducerNumber = "Default";
        mapNumber = "Default";
        action2InputDir = "L";
        jobtrackerURL = "localhost:50030";
        compressType = "GzipCodec";
        displayGraph = "N";
        compressOutput = "N";
        logPath = "";
        
        String className = Merge2Dir.class.getName();
        // Resolves to utils247.Merge2Dir.conf, opened relative to the process's working directory.
        String configName = className  + ".conf";
        
        try
        {
            // If the file is absent or cannot be read, the exception is dropped and the defaults
            // above stay in force.
            FileInputStream fin = new FileInputStream(configName);
            try { config.load(fin); } finally { fin.close(); }
            displayGraph = config.getProperty("displayGraph",displayGraph);  
            action2InputDir = config.getProperty("action2InputDir",action2InputDir);
            jobtrackerURL = config.getProperty("jobtrackerURL",jobtrackerURL);
            reducerNumber = config.getProperty("reducerNumber",reducerNumber);
            mapNumber = config.getProperty("mapNumber",mapNumber);
            compressOutput = config.getProperty("compressOutput",compressOutput);
            // The keys compresstype and logpath are lowercase, unlike the camel-case keys above.
            compressType = config.getProperty("compresstype",compressType);
            logPath = config.getProperty("logpath",logPath);   
        }
        catch(Exception ex){}
        
        Properties properties = new Properties();  
        
        
        // A third argument overrides the config value after trimming and upper-casing, so " y "
        // counts as Y; any other value turns compression off.
        if(args.length > 2)
        {
            compressOutput = args[2].trim().toUpperCase();
        } 
        
        if(compressOutput.equals("Y"))
        {            
            properties.setProperty("mapred.output.compress", "true");
            // The codec name is the package prefix plus the class name, giving
            // org.apache.hadoop.io.compress.GzipCodec by default.
            properties.setProperty("mapred.output.compression.codec", "org.apache.hadoop.io.compress." + compressType);   
        }          
               
        // Tells Cascading which jar to ship to the cluster by locating this class.
        cascading.property.AppProps.setApplicationJarClass( properties, Merge2Dir.class );
        FlowConnector flowConnector = new HadoopFlowConnector( properties );
        
        CascadeConnector cascadeConnector = new CascadeConnector(); 
        Map sources = new HashMap();
       
        // Example: "/a,/b,/c" gives three inputs, numbered 1 to 3 in every label and pipe name
        // below. An empty segment between commas is kept as a path, while trailing empty segments
        // are dropped by split.
        sourcePaths = args[0].split(",");
               
        Pipe transformPipes[] = new Pipe[sourcePaths.length];
        Tap sourceTaps[] = new Tap[sourcePaths.length]; 
        TextLine sourceSchemes[] = new TextLine[sourcePaths.length];
        Transformation247 transformers[] = new Transformation247[sourcePaths.length];
        
        // Each iteration builds an independent source-to-transform branch, and index x maps to
        // suffix x+1 in all names.
        for (int x = 0; x < sourcePaths.length; x += 1) 
        {       
            Fields outFields;
            byte[] inputTypeArray;
            byte[] outputTypeArray;
            Pipe transformPipe;
            
            sourceSchemes[x] = new TextLine();
           
            sourceTaps[x] = new Hfs(sourceSchemes[x], sourcePaths[x]); 
            // The label Source_(x+1) matches the source node ID created in getMapFlow.
            Labels.set(sourceTaps[x], "Source_" + (x+1));
            
            outFields = getField_outField_778500();
            inputTypeArray = getByteArry_inputFieldType_778500();
            outputTypeArray = getByteArry_outputFieldtype_778500();
            // Each branch gets its own transformer instance built from the same single-field
            // layout returned by the helper methods below.
            transformers[x] = new Transformation247(outFields,inputTypeArray,outputTypeArray,"Transformator_" + (x+1));
            transformers[x].setLabel("TRA_Transformator_" + (x+1));
            addTransform_fun_778500(transformers[x]);
            Fields inFields = getField_inField_778500();
            // The pipe name each_(x+1) is also the key under which the matching tap is registered
            // in sources, because Cascading binds source taps to head pipes by name.
            transformPipe = new Each("each_" + (x+1), inFields, transformers[x]); 
          
            
            transformPipes[x] = transformPipe;
        }      
        
    
        Pipe[] transformPipePipes = Pipe.pipes(transformPipes);   
        
        Pipe pipe ;
        // Merge combines the tuples of all branches without grouping or sorting, so the order of
        // lines across inputs is not fixed.
        pipe = new Merge(transformPipePipes); 
        Labels.set(pipe, "MRG_Merge"); 
        
                        
        String output_textLine = args[1];
        TextLine textLine_sh;
        
        // The compressed scheme follows the same compressOutput value that set the job properties
        // above.
        if(compressOutput.equals("Y"))
            textLine_sh = new TextLine247(TextLine.Compress.ENABLE);
        else
            textLine_sh = new TextLine247();
        
        ((TextLine247)textLine_sh).setMyOutputFormat(HGridPartitionMultipleTextOutput.class);       
        
        // REPLACE deletes an existing output directory before writing, so a rerun with the same
        // path overwrites earlier results.
        Tap sink = new Hfs(textLine_sh,output_textLine, SinkMode.REPLACE);
        Labels.set(sink, "Sink"); 
        outputPaths[0] = output_textLine;
          
        for (int x = 0; x < sourcePaths.length; x += 1) 
        {
            // Keys must equal the Each names used above, or connect finds no source for a head
            // pipe.
            sources.put( "each_" + (x+1), sourceTaps[x] );      
        }          
        
        Flow flow = flowConnector.connect("HGrid247-Merge2Dir", sources, sink, pipe);
              
        GraphFlowListenerLastUpdate graphListener = new GraphFlowListenerLastUpdate();
        // getMapFlow depends on sourcePaths, which is already set at this point.
        graphListener.setMapFlow(getMapFlow());
        
        try
        {
            // Any exception while setting the log path is ignored, and the run continues.
            graphListener.setLogPath(logPath);
        }
        
        catch(Exception ex){}
        graphListener.setDisplayGraph(displayGraph);
        graphListener.setAction2InputDir(action2InputDir);
        graphListener.setJobtrackerURL(this.jobtrackerURL);
        
        inputPaths = sourcePaths;
        graphListener.setInputOutputPath(inputPaths, outputPaths);
        graphListener.setLogger(null); 
        
        // An optional fourth argument is passed to the listener as the external ID.
        if(args.length > 3)
        {
            this.externalID = args[3]; 
            graphListener.setExternalID(externalID);
        }
        
        graphListener.setCascadeClass(Merge2Dir.class); 
        flow.addListener(graphListener); 
         
       
        
        Cascade cascade = cascadeConnector.connect(flow);
        // Blocks until the flow has finished; only then is the listener's thread stopped and its
        // message printed.
        cascade.complete();
        graphListener.stopThread(); 
        System.out.println(graphListener.getMessage());   
        return 0;
    }
    
    /**
     * Builds a map from node ID to Node describing Source_i to TRA_Transformator_i to MRG_Merge to
     * Sink, with IDs equal to the labels set in run. With two inputs it holds five entries: two
     * sources, two transformers and one merge node.
     */
    private Map getMapFlow()
     {        
         Map mapNode = new HashMap();
          
         for (int x = 0; x < sourcePaths.length; x += 1) 
         {       
            // All transformer nodes share the same numeric arguments; only the ID and name vary
            // with x.
            Node node = new Node("TRA_Transformator_" + (x+1),"TRA_","Transformator_" + (x+1), 260.0, 314.0);                        
            node.addNextNode(new ChildNode("MRG_Merge", "line"));
            mapNode.put(node.getID(), node); 
         }        
         
         // The sink appears only as the merge node's child and gets no entry of its own in this
         // map.
         Node nodeM = new Node("MRG_Merge", "MRG_", "Merge", 458.0, 272.0);         
         nodeM.addNextNode(new ChildNode("Sink", "line"));         
         mapNode.put(nodeM.getID(), nodeM);
          
         Node tNode;
         for (int x = 0; x < sourcePaths.length; x += 1) 
         {         
         
            tNode = new Node("Source_" + (x+1), "HFSSOURCE", "Source_" + (x+1), 98.0, 309.0);        
            tNode.addNextNode(new ChildNode("TRA_Transformator_" + (x+1), "line"));
            mapNode.put(tNode.getID(), tNode);  
         }
         
         return mapNode;         
     }    
  

    /**
     * Declares the transformer's single output field, line.
     */
    public Fields getField_outField_778500()
    {
        Comparable[] field1 = new Comparable[ ] {"line" };
        return new Fields( field1 );
    }  
    
    /**
     * Field selector for the Each: only the line field of each TextLine tuple reaches the
     * transformer, leaving out the offset field.
     */
    public Fields getField_inField_778500()
    {
        Comparable[] field1 = new Comparable[ ] {"line" };
        return new Fields( field1 );
    }    
    
    /**
     * One-element type arrays holding 0, passed unchanged to the Transformation247 constructor
     * alongside the one-field layouts.
     */
    public byte[] getByteArry_outputFieldtype_778500()
    {
        byte[] intArray =  new byte[ ] {  0};
        
        return intArray;
    }
    
    public byte[] getByteArry_inputFieldType_778500()
    {
        byte[] intArray =  new byte[ ] {  0};
        
        return intArray; 
    }    
   
    /**
     * Registers an IdentityTransform mapping input position 0 to output position 0 with an empty
     * parameter string on the given transformer.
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
    
    
}
