package com.selnotec.common.type;

import com.selnotec.common.CommonUtils;
import com.selnotec.common.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code BlobData} encapsulates a {@code byte[]} blob data. 
 * It is typically used to 
 * store a binary data that would be otherwise represented by
 * a {@code byte[]}. A typical example is to use a {@code BlobData}
 * to store a BLOB property in a persistent object.
 * It provides support for optional blob data compression.
 * <p>
 * {@code BlobData} can be configured to internally store the blob
 * data in either plain (uncompressed) or compressed form. 
 * Apart of this internal blob data state, the external representation
 * of the blob data is always in plain form come what may.
 * <p>
 * The internal blob data state has a profound significance when 
 * {@code BlobData} is persisted for example. If the internal
 * state of the blob is compressed, it means that the compressed blob 
 * data is persisted and this minimize the size of occupied persistent
 * storage at the cost of compression/decompression overhead.
 */
public class BlobData
    implements Cloneable, Serializable
{
    /** Logger. */
    private static final Logger log = LoggerFactory.getLogger( BlobData.class );

    /** Uncompressed blob data. */
    private byte[] bytes;

    /** Compressed blob data. */
    private byte[] compressedBytes;

    /** Compression algorithm. */
    private BlobDataCompression compression = BlobDataCompression.NONE;

    /**
     * Creates a new instance of {@code BlobData}, {@code bytes} is set to {@code null},
     * {@code compressedBytes} is set to {@code null} and {@code compression} is set to
     * {@link BlobDataCompression#NONE}.
     */
    public BlobData()
    {
    }

    /**
     * Creates a new instance of {@code BlobData} with the specified
     * uncompressed {@code bytes}.
     * <p>
     * {@code compressedBytes} is set to {@code null} and
     * {@code compression} is set to {@link BlobDataCompression#NONE}.
     * 
     * @param bytes the uncompressed blob data.
     */
    public BlobData( byte[] bytes )
    {
        // Stores the caller's array without copying, so later changes to that array show through
        // this object.
        this.bytes = bytes;
    }

    /**
     * Creates a new instance of {@code BlobData} with the specified
     * compressed {@code compressedBytes} using the specified
     * {@code compression} algorithm.
     * <p>
     * {@code bytes} is set to {@code null}.
     * 
     * @param compression the compression algorithm.
     * @param compressedBytes the compressed blob data.
     */
    public BlobData( BlobDataCompression compression, byte[] compressedBytes )
    {
        // The plain bytes stay null here; getBytes() fills them on first access by decompressing.
        this.compression = compression;
        this.compressedBytes = compressedBytes;
    }

//------------------------------------------------------------------------------------------------
// Object methods
//------------------------------------------------------------------------------------------------

    /**
     * Returns a copy of this object.
     */
    public BlobData clone()
    {
        try
        {
            // super.clone() copies only the field references, so both arrays are copied below to
            // keep the clone fully independent.
            BlobData data = ( BlobData ) super.clone();

            if ( bytes != null )
            {
                data.bytes = new byte[ bytes.length ];
                System.arraycopy( bytes, 0, data.bytes, 0, bytes.length );
            }

            if ( compressedBytes != null )
            {
                data.compressedBytes = new byte[ compressedBytes.length ];
                System.arraycopy( compressedBytes, 0, data.compressedBytes, 0, compressedBytes.length );
            }

            return data;
        }
        catch( CloneNotSupportedException e )
        {
            // Cannot happen while this class implements Cloneable.
            throw new IllegalStateException(
                "Error cloning " + BlobData.class.getName(), e );
        }
    }

//------------------------------------------------------------------------------------------------
// Operations
//------------------------------------------------------------------------------------------------

    /**
     * Compresses the blob data using the specified compression algorithm.
     * If this data is already compressed by the given
     * compression algorithm, this operation has no effect.
     * If the original blob is compressed by a different compression algorithm,
     * this operation will first decompress this data from the original 
     * compression algorithm and then compress it with the new one.
     * 
     * @param compression the compression algorithm.
     */
    public void compress( BlobDataCompression compression )
    {
        // Skips work only when compressed data already exists for the same algorithm. An instance
        // with null compressedBytes always goes through.
        if ( this.compressedBytes != null && compression == this.compression )
            return;

        // Restores plain bytes from the old algorithm first, so the new algorithm always encodes
        // the uncompressed data.
        decompress();

        if ( bytes == null )
        {
            // Null input gives null output; compression is still switched at the end.
            compressedBytes = null;
        }
        else
        {
            if ( compression == BlobDataCompression.NONE )
            {
                // With NONE, both fields reference the same array, so a change to one is seen
                // through the other.
                this.compressedBytes = this.bytes;
            }
            else if ( compression == BlobDataCompression.GZIP )
            {
                GZIPOutputStream gzipOuts = null;
                ByteArrayOutputStream baOuts = new ByteArrayOutputStream();

                try
                {
                    // Closing the GZIP stream in the finally block writes the remaining deflated
                    // data and the trailer. toByteArray() must therefore run after it, never
                    // inside the try.
                    gzipOuts = new GZIPOutputStream( baOuts );
                    gzipOuts.write( bytes );
                }
                catch( IOException e )
                {
                    throw new IllegalStateException( "Error decompressing data.", e );
                }
                finally
                {
                    IOUtils.close( gzipOuts );
                }

                this.compressedBytes = baOuts.toByteArray();
            }
            else
            {
                // decompress() has already run at this point, but the compression field is left
                // unchanged.
                throw new IllegalStateException(
                    "Unsupported compression algorithm: " + compression );
            }
        }
        
        // Updated only after the new compressed form was built, so a failure keeps the previous
        // algorithm.
        this.compression = compression;
    }

    /**
     * Decompresses the blob data using the compression
     * algorithm set by a prior call to {@link #compress(BlobDataCompression)}.
     * <p>
     * If the blob data was not previously compressed with a 
     * {@link #compress(BlobDataCompression)} operation this operation has no effect.
     */
    public void decompress()
    {
        // NONE is a no-op. For GZIP, bytes is rebuilt from compressedBytes on every call,
        // overwriting any plain bytes held.
        if ( compression != BlobDataCompression.NONE )
        {
            if ( compression == BlobDataCompression.GZIP )
            {
                if ( this.compressedBytes == null )
                {
                    this.bytes = null;
                }
                else
                {
                    GZIPInputStream gzipIns = null;

                    try
                    {
                        gzipIns = new GZIPInputStream( new ByteArrayInputStream( this.compressedBytes ) );
                        this.bytes = IOUtils.readBytesFully( gzipIns );
                    }
                    catch( IOException e )
                    {
                        throw new IllegalStateException( "Error decompressing data.", e );
                    }
                    finally
                    {
                        IOUtils.close( gzipIns );
                    }
                }
            }
            else
            {
                // Reached only for an algorithm other than NONE and GZIP.
                throw new IllegalStateException(
                    "Unsupported compression algorithm: " + compression );
            }
        }
    }

//------------------------------------------------------------------------------------------------
// Object methods
//------------------------------------------------------------------------------------------------

    public boolean equals( Object obj )
    {
        // This check also returns false for null.
        if ( !( obj instanceof BlobData ) )
            return false;

        if ( obj == this )
            return true;

        BlobData other = ( BlobData ) obj;

        // All three fields take part, so the same plain data held in different internal forms is
        // not equal.
        return ( CommonUtils.safeEquals( this.compression, other.compression ) &&
                 CommonUtils.safeEquals( this.compressedBytes, other.compressedBytes ) &&
                 CommonUtils.safeEquals( this.bytes, other.bytes ) );
    }

//------------------------------------------------------------------------------------------------
// Getters/setters
//------------------------------------------------------------------------------------------------

    /**
     * Returns the uncompressed blob data.
     * 
     * @return the uncompressed blob data.
     */
    public byte[] getBytes()
    {
        // Lazily inflates when only the compressed form is held.
        if ( bytes == null )
            decompress();

        return bytes;
    }

    /**
     * Sets the uncompressed blob data.
     * 
     * @param bytes the uncompressed blob data.
     */
    public void setBytes( byte[] bytes )
    {
        this.bytes = bytes;

        // invalidate previously compressed blob data
        this.compression = BlobDataCompression.NONE;
        // Any compressed form would describe the old data, so it is dropped together with the
        // algorithm.
        this.compressedBytes = null;
    }

    /**
     * Returns the compressed blob data or {@code null} if this 
     * blob data is not compressed.
     * 
     * @return the compressed blob data or {@code null} if this 
     * blob data is not compressed.
     */
    public byte[] getCompressedBytes()
    {
        return compressedBytes;
    }

    /**
     * Returns the hash code value for this blob data.
     *
     * @return the hash code value for this blob data.
     */
    public int hashCode()
    {
        // Built from the same three fields that equals() compares.
        return ( CommonUtils.safeHashCode( this.compression ) *
                 CommonUtils.safeHashCode( this.compressedBytes ) *
                 CommonUtils.safeHashCode( this.bytes ) );
    }
}
