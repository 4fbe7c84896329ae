/*
 * Runs one 64-bit block, held as two ints, through blocksNum Feistel rounds. Each round XORs the
 * next uKey entry into one half, maps it through byte lookups in tKey, and XORs that into the
 * other half. Decryption reverses uKey in place before the loop and again after it, which restores
 * the caller's array.
 */
package io.unico.sdk.capture;

public class BlockCipher {


    public static void processBlock(int firstWord, int secondWord, boolean encrypt, int blocksNum, int[] uKey, int[][] tKey, int[] outputBlock) {

        if(!encrypt){
            uKey = reverse(uKey);
        }

        int[] blocks = {firstWord,secondWord};
        int x,y;

        x=blocks[0];

        y=blocks[1];

        for(int i=0; i<blocksNum; i++){
            int z = x ^ uKey[i];

            x=y^transform(z,tKey);

            y=z;
        }

        // After the rounds, the last two uKey entries whiten the halves; when decrypting, these
        // are the original first two entries.
        x=x^uKey[uKey.length-2];
        y=y^uKey[uKey.length-1];

        if(!encrypt){
            uKey = reverse(uKey);
        }

        outputBlock[0]=y;

        outputBlock[1]=x;
    }

    private static int[] reverse(int[] array){
        for(int i=0; i<array.length/2; i++){
            int temp = array[i];
            array[i]=array[array.length-i-1];
            array[array.length-i-1]=temp;
        }
        return array;
    }

    private static int transform(int x, int[][] tKey) {

        int z = tKey[1][((x  ) >>> 16) & 0xFF];
        int y = tKey[2][((x  ) >>>  8) & 0xFF];
        int v = tKey[3][((x  )       ) & 0xFF];

        z += tKey[0][ (x >>> 24)        ];

        z = z ^ y;
        z += v;

        return z;
    }
}
