/*
 * Package-private integer constants. Some are capacity limits that set the sizes of
 * splDataStruct's arrays, and the rest are groups of small consecutive codes.
 */
package com.by.happydogup.compiler;

final class DefineConstants {
    /**
     * Length of the code, codepre, codenxt and codepara arrays in splDataStruct.
     */
    public static final int PL_MAX_BLOCKS = 2000;
    /**
     * Row count of splDataStruct.codecomparalist, and PL_COMPARA_SIZE is the length of each row.
     */
    public static final int PL_MAX_CPBLOCKS = 400;
    public static final int PL_COMPARA_SIZE = 3;
    public static final int PL_SP_VAR_CODE = 5007;
    public static final int PL_SP_MOTOR_CODE = 2024;
    public static final int PL_SP_EMOJI_CODE = 4018;
    /**
     * CS_MAIN through CS_OBS, 0 to 5, index code_start_segment, whose length is CS_MAX, 6.
     * PL_RUNEXC_MSG_TCHIN to OBST reuse the numbers 1 to 5 of CS_TCHIN to CS_OBS.
     */
    public static final int CS_MAIN = 0;
    public static final int CS_TCHIN = 1;
    public static final int CS_TBUTT = 2;
    public static final int CS_KHEAD = 3;
    public static final int CS_FALL = 4;
    public static final int CS_OBS = 5;
    public static final int CS_MAX = 6;
    public static final int PL_RUNEXC_POSI_STAND = 0;
    public static final int PL_RUNEXC_POSI_LFALL = 1;
    public static final int PL_RUNEXC_POSI_RFALL = 2;
    public static final int PL_RUNEXC_MSG_OFF = 0;
    public static final int PL_RUNEXC_MSG_TCHIN = 1;
    public static final int PL_RUNEXC_MSG_TBUTT = 2;
    public static final int PL_RUNEXC_MSG_KHEAD = 3;
    public static final int PL_RUNEXC_MSG_FALL = 4;
    public static final int PL_RUNEXC_MSG_OBST = 5;
    public static final int PL_RUNEXC_STATUS_OFF = 0;
    public static final int PL_RUNEXC_STATUS_ON = 1;


}
