package cascading.solusi247.transform;

import java.io.Serializable;

/**
 * Holds one added transformation with the indexes and parameter passed to its transform call. The
 * constructor argument is not kept.
 */
class Transformation247$TransParam implements Serializable {

        Transformation transformation; //transformation yang akan dijalankan
        int[] inputIndexes; //array position dari FieldFields yang dijadikan parameter transformasi
        int[] outputIndexes;
        String parameter;//parameter khusus sesuai transformation

        Transformation247$TransParam(Transformation247 transformation) {
        }
    }
