/*
 * Mutable public runtime state: several int fields plus a ten-slot pl_RUnExcVar array, all zero at
 * creation.
 */
package com.by.happydogup.compiler;

public class plRunTimeStruct {
    public int pl_RunExcStatusPosi;
    public int pl_RunExcStatusIR;
    public int pl_RunExcInteMsg;
    public int[] pl_RUnExcVar = new int[10];
    public int pl_RunExcIPInterrupt;
    public int pl_RunExcIPMain;
}
