/*
 * Fixed-capacity storage made of four parallel int arrays indexed by block, a table of three-int
 * rows, a segment start array and four counters. The constructor and clear() run the same reset,
 * setting the counters to zero and every array slot to 0xffffffff. A change to one reset must be
 * copied to the other.
 */
package com.by.happydogup.compiler;

import java.util.Arrays;

public class splDataStruct {
    /**
     * Index i across code, codepre, codenxt and codepara describes one block, so all four share
     * the PL_MAX_BLOCKS length of 2000.
     */
    public int[] code = new int[DefineConstants.PL_MAX_BLOCKS];
    public int[] codepre = new int[DefineConstants.PL_MAX_BLOCKS];
    public int[] codenxt = new int[DefineConstants.PL_MAX_BLOCKS];
    public int[] codepara = new int[DefineConstants.PL_MAX_BLOCKS];
    public int[][] codecomparalist = new int[DefineConstants.PL_MAX_CPBLOCKS][DefineConstants.PL_COMPARA_SIZE];
    /**
     * One entry for each CS_ constant, indexed 0 to CS_MAX-1.
     */
    public int[] code_start_segment = new int[DefineConstants.CS_MAX];
    public int blocks_size;
    public int blocks_use;
    public int cpcomparalistsize;
    public int cpcomparalistuse;

    // -1 marks an unused slot
    public splDataStruct() {
        blocks_size = 0;
        blocks_use = 0;
        cpcomparalistsize = 0;
        cpcomparalistuse = 0;
        // 0xffffffff is the int -1 in two's complement.
        Arrays.fill(code, 0xffffffff);
        Arrays.fill(codepre, 0xffffffff);
        Arrays.fill(codenxt, 0xffffffff);
        Arrays.fill(codepara, 0xffffffff);
        Arrays.fill(code_start_segment, 0xffffffff);
        for (int[] ints : codecomparalist) {
            Arrays.fill(ints, 0xffffffff);
        }
    }

    /**
     * Resets the existing arrays in place instead of allocating new ones, so any code holding
     * these public arrays sees the wiped values.
     */
    public void clear() {
        blocks_size = 0;
        blocks_use = 0;
        cpcomparalistsize = 0;
        cpcomparalistuse = 0;
        Arrays.fill(code, 0xffffffff);
        Arrays.fill(codepre, 0xffffffff);
        Arrays.fill(codenxt, 0xffffffff);
        Arrays.fill(codepara, 0xffffffff);
        Arrays.fill(code_start_segment, 0xffffffff);
        for (int[] ints : codecomparalist) {
            Arrays.fill(ints, 0xffffffff);
        }
    }
}
