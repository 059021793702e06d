package cascading.solusi247.tap.combine;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.WritableComparable;

/** Class CompressedCombineFileWritable is used as the key to a input record that has the file name and offset. */
public class CompressedCombineFileWritable implements WritableComparable
{
	/** Field offset */
	public long offset;
	/** Field fileName */
	public String fileName;

	/** Constructor CompressedCombineFileWritable creates a new CompressedCombineFileWritable instance. */
	public CompressedCombineFileWritable()
	{
	}

	/**
	 * Constructor CompressedCombineFileWritable creates a new CompressedCombineFileWritable instance.
	 *
	 * @param offset  of type long
	 * @param fileName of type String
	 */
	public CompressedCombineFileWritable( long offset, String fileName )
	{
		this.offset = offset;
		this.fileName = fileName;
	}

	/** @see org.apache.hadoop.io.Writable#readFields(java.io.DataInput) */
	public void readFields( DataInput input ) throws IOException
	{
		// Must read in the order write uses: offset, then file name.
		this.offset = input.readLong();
		this.fileName = Text.readString( input );
	}

	/** @see org.apache.hadoop.io.Writable#write(java.io.DataOutput) */
	public void write( DataOutput output ) throws IOException
	{
		output.writeLong( offset );
		Text.writeString( output, fileName );
	}

	/** @see org.apache.hadoop.io.WritableComparable#compareTo(java.lang.Object) */
	public int compareTo( Object object )
	{
		CompressedCombineFileWritable written = (CompressedCombineFileWritable) object;

		// Keys sort by file name, then offset. Casting the long difference straight to int could
		// flip its sign, so signum keeps only -1, 0 or 1.
		int res = fileName.compareTo( written.fileName );

		if( res == 0 )
			res = (int) Math.signum( (double) ( offset - written.offset ) );

		return res;
	}

	/** @see java.lang.Object#equals(java.lang.Object) */
	@Override
	public boolean equals( Object object )
	{
		if( object instanceof CompressedCombineFileWritable )
		{
			if( compareTo( (CompressedCombineFileWritable) object ) == 0 )
				return true;
			else
				return false;
		}

		return false;
	}

	/** @see java.lang.Object#hashCode() */
	@Override
	public int hashCode()
	{
		int result = 13;

		result = 47 * result + ( fileName != null ? fileName.hashCode() : 0 );
		// Folds the long offset into an int. Equal keys share file name and offset, so their
		// hashes match.
		result = 47 * result + (int) ( offset ^ ( offset >>> 16 ) );

		return result;
	}

	/** @see java.lang.Object#toString() */
	@Override
	public String toString()
	{
		return fileName + "-" + offset;
	}
}
