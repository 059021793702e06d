package cascading.solusi247.transform.string;

import java.io.Serializable;

/**
 * Class untuk menyimpan pasangan karakter yang akan diganti, begin index, dan
 * jumlah karakter yang diganti.
 */
class ReplaceChars$BeginLengthChar implements Serializable
{
    /**
     * Posisi awal penggantian.
     */
    int begin;
    
    /**
     * Panjang data yang diganti.
     */
    int length;
    
    /**
     * Karakter pengganti.
     */
    char ch;

    /**
     * Fields start at zero; prepare assigns begin, length and ch right after constructing.
     */
    ReplaceChars$BeginLengthChar(ReplaceChars chars) {}
}
