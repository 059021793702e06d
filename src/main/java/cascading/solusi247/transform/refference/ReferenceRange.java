/*
 * Maps an input field to the values a ReffRange lookup returns for it. The lookup is built from
 * the reference file, the column numbers and the type of the first input field. Without a next
 * transform, every returned value becomes a field of the output tuple. With one, only the first
 * value is passed on, or an empty string on a miss. prepare must run first to build the lookup,
 * and cleanup passes on to it.
 */
package cascading.solusi247.transform.refference;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class ReferenceRange extends BaseTransform implements Transformation {

   private static final long serialVersionUID = 8939059857449852700L;
   private ReffRange range;
   private String refPath = "";
   private int keyColumn = 0;
   private int valueColumn = 0;
   private int[] resultColumns = null;
   private String separator = ",";
   private String[] params = null;
   /**
    * Type byte of the first input field, read in prepare and handed to ReffRange.
    */
   private byte keyType = 0;

   public ReferenceRange( HGridLabel field )
   {
      super( field );
   }

   public ReferenceRange( HGridLabel field, String refFile )
   {
      super( field, refFile );
   }

   public Tuple transform( TupleEntry tuple, int[] nIndex, byte[] nType, int[] nOutput, byte[] oType, String fieldName )
   {
      try
      {
         // Entry point when this step reads the tuple directly: the key is the first mapped input
         // field.
         String s = tuple.getString( nIndex[ 0 ] );

         String[] value = range.getRefValue( s );

         Tuple hasil = null;

         if ( nextTransform == null )
         {
            hasil = new Tuple();
            // A miss produces one null per result column, or a single null for the value column
            // when no fifth parameter part set result columns.
            if ( value == null )
            {
               for ( int i = 0 ; i < ( resultColumns == null ? 1 : resultColumns.length ) ; i++ )
               {
                  hasil.add( null );
               }
            }
            else
            {
               // A hit emits every returned value, whatever result columns were configured.
               for ( int i = 0 ; i < value.length ; i++ )
               {
                  hasil.add( value[ i ] );
               }
            }

         }
         else
         {
            // A miss passes an empty string, not null, to the next transform.
            if ( value == null ) {
                hasil = nextTransform.transform( "", tuple, nIndex, nType, nOutput, oType );
            } else {
                hasil = nextTransform.transform( value[ 0 ], tuple, nIndex, nType, nOutput, oType );
            }

         if ( hasil == null )
         {
            setSuccess( false );
            setErrMessage( nextTransform.getErrMessage() );
         }
         }
         return hasil;
      }
      catch ( Exception ex )
      {
         setSuccess( false );

         if ( isErrorStreamExist() )
         {
            setErrMessage( ex.getMessage() );
            return null;
         }
         else
         {
            throw new RuntimeException( getErrorMessage( ex, tuple ) );
         }
      }
   }

   public Tuple transform( Comparable data, TupleEntry tuple, int[] nIndex, byte[] nType, int[] nOutput, byte[] oType )
   {
      try
      {
         // The incoming value is cast to String, so another Comparable type fails with
         // ClassCastException and is handled by the catch below.
         String s = (String)data;

         String[] value = range.getRefValue( s );

         Tuple hasil = null;

         if ( nextTransform == null )
         {
            hasil = new Tuple();

            hasil = new Tuple();
            if ( value == null )
            {
               for ( int i = 0 ; i < ( resultColumns == null ? 1 : resultColumns.length ) ; i++ )
               {
                  hasil.add( null );
               }
            }
            else
            {
               for ( int i = 0 ; i < value.length ; i++ )
               {
                  hasil.add( value[ i ] );
               }
            }
         }
         else
         {
            if ( value == null ) {
                hasil = nextTransform.transform( "", tuple, nIndex, nType, nOutput, oType );
            } else {
                hasil = nextTransform.transform( value[ 0 ], tuple, nIndex, nType, nOutput, oType );
            }
                    
         if ( hasil == null )
         {
            setSuccess( false );
            setErrMessage( nextTransform.getErrMessage() );
         }
         }
         return hasil;
      }
      catch ( Exception ex )
      {
         setSuccess( false );

         if ( isErrorStreamExist() )
         {
            setErrMessage( ex.getMessage() );
            return null;
         }
         else
         {
            throw new RuntimeException( getErrorMessage( ex ) );
         }
      }
   }

   public void cleanup()
   {
      if ( range != null )
      {
         range.cleanup();
      }
   }

   public void prepare( FlowProcess flowProcess, OperationCall call, int[] nInput, byte[] tInput, int[] nOutput, byte[] tOutput )
   {
      // Parameter parts: reference path, separator passed through Constanta.decodeSymbool, key
      // column, value column, and dash-separated result columns. An unparseable key or value
      // column keeps its default of 0.
      params = parameter.split( "," );

      refPath = params[ 0 ];
      if ( !getRefFile().trim().equals( "" ) )
      {
         refPath = getRefFile();
      }

      if ( params.length > 1 )
      {
         separator = Constanta.decodeSymbool( params[ 1 ] );
      }

      if ( params.length > 2 )
      {
         try
         {
            keyColumn = Integer.parseInt( params[ 2 ] );
         }
         catch ( Exception ex )
         {
         }
      }

      if ( params.length > 3 )
      {
         try
         {
            valueColumn = Integer.parseInt( params[ 3 ] );
         }
         catch ( Exception ex )
         {
         }
      }

      if ( params.length > 4 )
      {
         try
         {
            // The array is assigned before parsing, so a bad part keeps the entries parsed so far
            // and leaves the rest 0: "1-x-3" gives {1, 0, 0}.
            String columnSpec = params[ 4 ];
            String[] columnParts = columnSpec.split( "-" );
            resultColumns = new int[ columnParts.length ];
            for ( int i = 0 ; i < columnParts.length ; i++ )
            {
               resultColumns[ i ] = Integer.parseInt( columnParts[ i ] );
            }
         }
         catch ( Exception ex )
         {
         }
      }

      // A blank separator falls back to a comma, and a lone backslash is doubled to split as a
      // literal backslash before Constanta.getSplitter converts it.
      if ( separator.trim().equals( "" ) )
      {
         separator = ",";
      }
      if ( separator.equals( "\\" ) )
      {
         separator = "\\\\";
      }
      separator = Constanta.getSplitter( separator );

      // Without input indexes, keyType keeps its default of 0.
      if(nInput != null) {
      keyType = tInput[ nInput[ 0 ] ];
      }
      // The lookup is built once per instance, and later calls to prepare reuse it.
      if ( range == null )
      {
         range = new ReffRange( refPath, separator, keyColumn, valueColumn, resultColumns, keyType );
      }
   }
}
