package com.selnotec.common.encoding;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * <p>A MIME BASE64 decoder for a <code>String</code> encoded object.
 * The <code>decode()</code> method returns the original binary data.</p>
 */
public final class BASE64Decoder
{
    private BASE64Decoder()
    {
    }


    /**
     * Decodes the encoded string back to a binary form.
     *
     * @param base64String Object to be decoded - base64 string.
     *
     * @return Decoded object.
     *
     * @throws BASE64Exception in case an encoding exception occurred.
     */
    public static synchronized byte [] decode( String base64String ) throws BASE64Exception
    {
        // A null input yields null rather than an exception, and an empty string yields an empty
        // array.
        if ( base64String == null )
        {
            return null;
        }

        // Decoded output is about three quarters of the input length, so this capacity is always
        // enough.
        ByteArrayOutputStream ba = new ByteArrayOutputStream ( base64String.length() );

        try
        {
            // translate the characters quad by quad
            byte [] bytes = base64String.getBytes( StandardCharsets.ISO_8859_1 );
            // Each pass reads a whole quad. CR and LF are skipped only where a quad starts, so a
            // line break inside a quad reaches translate() and is rejected.
            for ( int i = 0; i < bytes.length; )
            {
                if ( bytes[i] == '\n' || bytes[i] == '\r' )
                {
                    // skip CR LF
                    i++;
                    continue;
                }
                // A truncated final quad reads past the array end. The catch below reports that as
                // a format error.
                int b1 = translate( bytes[ i++ ] );
                int b2 = translate( bytes[ i++ ] );
                int b3 = translate( bytes[ i++ ] );
                int b4 = translate( bytes[ i++ ] );

                if ( b1 == -1 )
                {
                    throw new BASE64Exception( "First character in a quad cannot be =." );
                }
                if ( b2 == -1 )
                {
                    throw new BASE64Exception( "Second character in a quad cannot be =." );
                }

                // For example, "TWFu" gives 19, 22, 5 and 46, which decode to the bytes 77, 97 and
                // 110 ("Man").
                ba.write( ( byte ) ( ( ( b1 << 2 ) | ( ( b2 & 0x30 ) >>> 4 ) ) ) );

                if ( b3 == -1 )
                {
                    if ( b4 != -1 )
                    {
                        throw new BASE64Exception( "Not MIME BASE64 data format." );
                    }
                    // Padding ends decoding, so any characters after a padded quad are ignored.
                    break;
                }
                else
                {
                    ba.write( ( byte ) ( ( ( b2 & 0xf ) << 4 ) | ( ( b3 & 0x3c ) >>> 2 ) ) );
                }

                if ( b4 == -1 )
                {
                    break;
                }
                else
                {
                    ba.write( ( byte ) ( ( ( b3 & 0x3 ) << 6 ) | b4 ) );
                }
            }

            return ba.toByteArray();
        }
        catch ( ArrayIndexOutOfBoundsException e )
        {
            throw new BASE64Exception( "Not MIME BASE64 data format." );
        }
    }


    /**
     * Translates a character to its 6 bit numeric value. Returns -1 in case of padding character. Throws
     * BASE64Exception in case the character is not valid.
     *
     * @param c Character to translate.
     *
     * @return Numeric value of the character or -1 in case of padding character.
     *
     * @throws BASE64Exception if there was a translation error.
     */
    private static int translate( byte c ) throws BASE64Exception
    {
        // The byte is signed, so ISO-8859-1 characters above 0x7F are negative and fall through to
        // the exception. The message masks them back to 0x80..0xFF.
        if ( c >= 'A' && c <= 'Z' )
        {
            return c - 'A';
        }
        else if ( c >= 'a' && c <= 'z' )
        {
            return c - 'a' + 26;
        }
        else if ( c >= '0' && c <= '9' )
        {
            return c - '0' + 52;
        }
        else if ( c == '+' )
        {
            return 62;
        }
        else if ( c == '/' )
        {
            return 63;
        }
        else if ( c == '=' )
        {
            return -1;
        }
        else
        {
            throw new BASE64Exception( "Not MIME BASE64 character: 0x" + Integer.toHexString( c & 0xFF ) );
        }
    }
}
