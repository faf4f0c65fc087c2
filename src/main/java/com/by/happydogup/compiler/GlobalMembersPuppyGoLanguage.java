/*
 * Holds a block program in the shared plBlocks tables, loads it from text, and steps through it
 * one block at a time using the shared plRTC state. Blocks live in parallel arrays indexed by
 * block id and are chained into doubly linked lists through codepre and codenxt; the heads of
 * chains that start with codes 1001 to 1006 are recorded in code_start_segment. Motor, emoji,
 * judge and variable blocks keep a three-int triple in a separately allocated codecomparalist
 * slot, whose index sits in codepara. op_code_file_read1 creates and links blocks line by line,
 * pairing judge, else and end blocks with a stack. A run needs pl_RunExcInit after loading and
 * then repeated pl_RunExcGetBlock calls, while pl_RunExcSetMsg and pl_RunExcSetStatus feed events
 * that can divert execution into an interrupt chain.
 */
package com.by.happydogup.compiler;

import android.util.Log;

import com.by.happydogup.compiler.tangible.RefObject;

import java.util.Arrays;

public class GlobalMembersPuppyGoLanguage {
    //需要附加参数的控制语句
    public static final int NPCSize = 12;
    //比较性的判断语句
    public static final int DPCSize = 3;

    /**
     * Single shared set of block tables that every pl_ function reads and writes, so only one
     * program is held at a time.
     */
    public static splDataStruct plBlocks = new splDataStruct();

    /**
     * Codes whose block keeps one int in codepara instead of a triple slot; for 5003 and 5006 that
     * int is the id of a paired block, set when the structure is closed.
     */
    public static final int NPCList[] = new int[]{
        1007, 1008, 1009,
        3015, 3016, 3017, 3018, 3019, 3020,
        4017,
        5003, 5006,
    };
    /**
     * Judge codes: if (5001), if with else (5002) and loop (5005). Each code's position plus one
     * is the judge type that pl_GetJudgeType returns.
     */
    public static final int DPCList[] = new int[]{
        5001, 5002, 5005,
    };

    /**
     * Returns the head block id of start segment cs; -1 marks an empty segment, which is the value
     * pl_BlockCreate checks and pl_BlockDelete writes back.
     */
    public static int pl_BlockGetStart(int cs)
    {
        return plBlocks.code_start_segment[cs];
    }

    /**
     * Maps start codes 1001 to 1006 to segment indexes 0 to 5, so 1003 gives 2; any other code
     * gives -1.
     */
    public static int pl_BlockStartJudge(int code, int para)
    {
        //1001~1006 为各起始段
        if (code >= 1001 && code <= 1006)
        {
            return code - 1001;
        }
        return -1;
    }

    /**
     * Allocates a triple slot, copies compara into it and returns the slot index, or -1 when no
     * slot is free. Slots are handed out in order until cpcomparalistuse reaches PL_MAX_CPBLOCKS;
     * after that, the first slot whose entry 0 is -1 (as pl_ComParaDel leaves it) is reused.
     */
    public static int pl_ComParaAdd(int[] compara)
    {
        int id = -1;
        if (plBlocks.cpcomparalistsize > DefineConstants.PL_MAX_CPBLOCKS)
        {
            return -1;
        }
        if (plBlocks.cpcomparalistuse >= DefineConstants.PL_MAX_CPBLOCKS)
        {
            for (int i = 0; i < DefineConstants.PL_MAX_CPBLOCKS; i++)
            {
                if (plBlocks.codecomparalist[i][0] == -1)
                {
                    id = i;
                    break;
                }
            }
        }
        else
        {
            id = plBlocks.cpcomparalistuse++;
        }
        Log.e("zy", "pl_ComParaAdd id = " + id + "(" + plBlocks.cpcomparalistsize + ")(" + plBlocks.cpcomparalistuse + ")");
        if (id == -1)
        {
            return -1;
        }
        // Copies PL_COMPARA_SIZE entries, so compara must be at least that long.
        for (int i = 0; i < DefineConstants.PL_COMPARA_SIZE; i++)
        {
            plBlocks.codecomparalist[id][i] = compara[i];
        }
        plBlocks.cpcomparalistsize++;
        return id;
    }

    /**
     * Frees a slot by setting its three entries to -1. Entry 0 being -1 is what pl_ComParaAdd
     * looks for when it reuses slots, so id must be a real slot index.
     */
    public static void pl_ComParaDel(int id)
    {
        plBlocks.codecomparalist[id][0] = -1;
        plBlocks.codecomparalist[id][1] = -1;
        plBlocks.codecomparalist[id][2] = -1;
        plBlocks.cpcomparalistsize--;
    }

    /**
     * Returns 1 when code appears in NPCList and 0 otherwise, by a linear scan.
     */
    public static int pl_NeedPara(int code)
    {
        int ret = 0;
        for (int i = 0; i < NPCSize; i++)
        {
            if (code == NPCList[i])
            {
                ret = 1;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns 1, 2 or 3 for 5001, 5002 or 5005, and 0 for any other code.
     */
    public static int pl_GetJudgeType(int code)
    {
        int judge = 0;
        for (int i = 0; i < DPCSize; i++)
        {
            if (code == DPCList[i])
            {
                judge = i + 1;
                break;
            }
        }
        return judge;
    }

    /**
     * Decides how a block's parameters are stored: 1 motor, 2 emoji, 3 judge, 4 variable, each
     * packed into a triple slot. A result of 0 means no triple, and pl_NeedPara then decides
     * whether codepara holds a single int.
     */
    public static int pl_GetComType(int code)
    {
        int type = 0;
        if (code == DefineConstants.PL_SP_MOTOR_CODE)
        {
            type = 1;
        }
        else if (code == DefineConstants.PL_SP_EMOJI_CODE)
        {
            type = 2;
        }
        else if (pl_GetJudgeType(code) > 0)
        {
            type = 3;
        }
        else if (code == DefineConstants.PL_SP_VAR_CODE)
        {
            type = 4;
        }
        return type;
    }

    /**
     * Packs the raw parameters in spara into the three-int tpara, according to the type from
     * pl_GetComType; any other type leaves tpara untouched.
     */
    public static void plComParaMake(int[] spara, int[] tpara, int type)
    {
        switch (type)
        {
            case 1:
                tpara[0] = spara[0] + (spara[1] << 8);
                tpara[1] = spara[2] + (spara[3] << 8) + (spara[3] << 16);
                tpara[2] = spara[3];
                break;
            // Emoji packs eight values one byte apart. For example, spara 1, 2, 3 gives tpara[0] =
            // 1 + 2*256 + 3*65536 = 197121.
            case 2:
                tpara[0] = spara[0] + (spara[1] << 8) + (spara[2] << 16);
                tpara[1] = spara[3] + (spara[4] << 8) + (spara[5] << 16);
                tpara[2] = spara[6] + (spara[7] << 8);
                break;
            // Judge and variable triples are copied unchanged. For a judge, entry 0 is the
            // condition code read by pl_RunExcStatusJudge, and entries 1 and 2 are paired block
            // ids.
            case 3:
                tpara[0] = spara[0];
                tpara[1] = spara[1];
                tpara[2] = spara[2];
                break;
            case 4:
                tpara[0] = spara[0];
                tpara[1] = spara[1];
                tpara[2] = spara[2];
                break;
        }
    }

    /**
     * Allocates a block id the same way pl_ComParaAdd allocates slots: fresh ids up to
     * PL_MAX_BLOCKS first, then the first id whose code is -1. Returns the new, unlinked id; -1
     * when no id is free; -3 when a start code's segment already has a head; 0 when blocks_size
     * already exceeds PL_MAX_BLOCKS.
     */
    public static int pl_BlockCreate(int code, int[] para)
    {
        int id = -1;
        int[] compara = new int[DefineConstants.PL_COMPARA_SIZE];

        if (plBlocks.blocks_size > DefineConstants.PL_MAX_BLOCKS)
        {
            return 0;
        }
        if (plBlocks.blocks_use >= DefineConstants.PL_MAX_BLOCKS)
        {
            for (int i = 0; i < DefineConstants.PL_MAX_BLOCKS; i++)
            {
                if (plBlocks.code[i] == -1)
                {
                    id = i;
                    break;
                }
            }
        }
        else
        {
            id = plBlocks.blocks_use++;
        }

        if (id == -1)
        {
            return -1;
        }
        // Only one head is allowed per start segment, and a second start block with the same code
        // is refused before the block arrays are written.
        int si = pl_BlockStartJudge(code, para[0]);
        if (si != -1)
        {
            if (plBlocks.code_start_segment[si] != -1)
            {
                return -3;
            }
            plBlocks.code_start_segment[si] = id;
        }
        plBlocks.code[id] = code;
        plBlocks.codepre[id] = -1;
        plBlocks.codenxt[id] = -1;

        int ctype;
        // The parameter is stored as a triple slot index, as the raw para[0], or as -1. Later
        // readers such as pl_BlockDelete and pl_ComxParaAdd use the block's code to tell which one
        // it is.
        if ((ctype = pl_GetComType(code)) != 0)
        {
            plComParaMake(para, compara, ctype);
            plBlocks.codepara[id] = pl_ComParaAdd(compara);
            Log.e("zy1", "plBlocks.codepara[id]=" + plBlocks.codepara[id]);
        }
        else if (pl_NeedPara(code) > 0)
        {
            plBlocks.codepara[id] = para[0];
        }
        else
        {
            plBlocks.codepara[id] = -1;
        }

        plBlocks.blocks_size++;

        System.out.printf("Blocks Create <%d><%d>\r\n", id, code);

        return id;
    }

    /**
     * Replaces a block's code and parameters in place and keeps its links and start-segment entry.
     * The old triple slot, if the old code had one, is freed before a new one is allocated, so the
     * slot index in codepara can change.
     */
    public static int pl_BlockModify(int id, int code, int[] para)
    {
        int ctype;
        int[] compara = new int[DefineConstants.PL_COMPARA_SIZE];

        ctype = pl_GetComType(plBlocks.code[id]);
        System.out.printf("ctype = %d\r\n", ctype);
        if (ctype != 0)
        {
            pl_ComParaDel(plBlocks.codepara[id]);
        }
        plBlocks.code[id] = code;

        if ((ctype = pl_GetComType(code)) != 0)
        {
            plComParaMake(para, compara, ctype);
            plBlocks.codepara[id] = pl_ComParaAdd(compara);
        }
        else if (pl_NeedPara(code) != 0)
        {
            System.out.printf("~~ code = %d\r\n", code);
            plBlocks.codepara[id] = para[0];
        }
        else
        {
            plBlocks.codepara[id] = -1;
        }

        System.out.printf("pl_BlockModify:<%d>,<%d>,<%d>[%d]\r\n", id, code, plBlocks.codepara[id], ctype);

        return id;
    }

    /**
     * Patches a block's parameters and rewrites them through pl_BlockModify with the same code.
     * Types 1 and 2 start from a copy of the current triple and replace entry 1, or entries 0 and
     * 1. Type 3 starts from zeros with entry 0 set, which for 5003 and 5006 blocks becomes their
     * single codepara int.
     */
    public static void pl_ComxParaAdd(int id1, int type, int add1, int add2)
    {
        int paraid;
        int[] compara = new int[DefineConstants.PL_COMPARA_SIZE];

        int code = plBlocks.code[id1];

        // Type 3 is used on blocks whose codepara is not a slot index, so the triple is not copied
        // for it.
        if (type != 3)
        {
            paraid = plBlocks.codepara[id1];

            System.out.printf("paraid = %d\r\n", paraid);
            for (int i = 0; i < DefineConstants.PL_COMPARA_SIZE; i++)
            {
                compara[i] = plBlocks.codecomparalist[paraid][i];
                System.out.printf("<%d>", compara[i]);
            }
            System.out.print("\r\n");
        }

        switch (type)
        {
            case 1:
                compara[1] = add1;
                break;
            case 2:
                compara[0] = add1;
                compara[1] = add2;
                break;
            case 3:
                compara[0] = add1;
                break;
        }

        // Rebuilding through pl_BlockModify frees the old slot and allocates another, so any slot
        // index read from codepara before this call is stale afterwards.
        pl_BlockModify(id1, code, compara);
    }

    /**
     * Frees block id: clears its start-segment entry and its triple slot, sets code and para to -1
     * so pl_BlockCreate can reuse the id, and splices its neighbours together. For a chain A to B
     * to C, deleting B leaves A to C.
     */
    public static int pl_BlockDelete(int id)
    {
        // These fields are read first because the steps below overwrite them.
        int code = plBlocks.code[id];
        int para = plBlocks.codepara[id];
        int cnxt = plBlocks.codenxt[id];
        int cpre = plBlocks.codepre[id];

        int si = pl_BlockStartJudge(code, para);
        if (si != -1)
        {
            plBlocks.code_start_segment[si] = -1;
        }
        if (pl_GetComType(code) != 0)
        {
            pl_ComParaDel(para);
        }
        plBlocks.codepara[id] = -1;
        plBlocks.code[id] = -1;

        if (cnxt != -1)
        {
            plBlocks.codepre[cnxt] = cpre;
        }
        if (cpre != -1)
        {
            plBlocks.codenxt[cpre] = cnxt;
        }
        plBlocks.codenxt[id] = -1;
        plBlocks.codepre[id] = -1;

        plBlocks.blocks_size--;

        return 0;
    }

    /**
     * Deletes id and every block after it in its chain. The next id is read before each deletion
     * because pl_BlockDelete resets codenxt.
     */
    public static int pl_BlockDelGroup(int id)
    {
        while (id != -1)
        {
            int next = plBlocks.codenxt[id];
            pl_BlockDelete(id);
            id = next;
        }
        return 0;
    }

    /**
     * Follows codenxt to the last block of the chain that holds id; the loop only ends if the
     * chain has no cycle.
     */
    public static int pl_GetTailBlock(int id)
    {
        while (plBlocks.codenxt[id] != -1)
        {
            id = plBlocks.codenxt[id];
        }
        return id;
    }

    /**
     * Moves the chain that starts at idn, with every block after it, to sit directly after idp,
     * and reattaches idp's old successor after that chain's tail. For A to B and X to Y to Z,
     * linking A with Y gives A to Y to Z to B and leaves X ending its own chain.
     */
    public static int pl_BlockLink(int idp, int idn)
    {
        int idsp = idp;
        int idsn = plBlocks.codenxt[idsp];

        int idjh = idn;
        // The tail is found before any links change, so it is the end of idn's own chain and not
        // of the merged one.
        int idjt = pl_GetTailBlock(idn);

        // Cutting idn off its predecessor stops the old chain from still pointing into the moved
        // blocks.
        if (plBlocks.codepre[idn] != -1)
        {
            plBlocks.codenxt[plBlocks.codepre[idn]] = -1;
            plBlocks.codepre[idn] = -1;
        }

        plBlocks.codenxt[idsp] = idjh;
        plBlocks.codepre[idjh] = idsp;
        plBlocks.codenxt[idjt] = idsn;
        if (idsn != -1)
        {
            plBlocks.codepre[idsn] = idjt;
        }

        return 0;
    }

    /**
     * Splits a chain between idp and idn only when both links agree. Returns -1 if idp's next is
     * not idn, -2 if idn's previous is not idp, and 0 after the cut.
     */
    public static int pl_BlockCut(int idp, int idn)
    {
        if (plBlocks.codenxt[idp] != idn)
        {
            return -1;
        }
        if (plBlocks.codepre[idn] != idp)
        {
            return -2;
        }
        plBlocks.codenxt[idp] = -1;
        plBlocks.codepre[idn] = -1;

        return 0;
    }

    public static void plBlocksClear()
    {
        plBlocks.clear();
    }

    /**
     * Builds a linked control structure: type 1 is an if and its end, type 2 an if, else and end,
     * type 3 a loop and loop end. The ids go into ids (three places for type 2), and the count
     * written is returned, 0 for other types. Blocks are created with zero parameters first so
     * their ids are known, then rewritten with judge and the paired ids.
     */
    public static int pl_ComBlocksCreate(int[] ids, int judge, int type)
    {
        int sz = 0;
        int[] ipara = new int[3];
        switch (type)
        {
            case 1:
                ids[0] = pl_BlockCreate(5001, ipara);
                ids[1] = pl_BlockCreate(5004, ipara);
                pl_BlockLink(ids[0], ids[1]);
                // The if's triple becomes judge plus the end id, so a false condition jumps to the
                // end.
                ipara[0] = judge;
                ipara[1] = ids[1];

                pl_BlockModify(ids[0], 5001, ipara);
                sz = 2;
                break;
            case 2:
                ids[0] = pl_BlockCreate(5002, ipara);
                ids[1] = pl_BlockCreate(5003, ipara);
                ids[2] = pl_BlockCreate(5004, ipara);
                pl_BlockLink(ids[0], ids[1]);
                pl_BlockLink(ids[1], ids[2]);

                // Here the false jump targets the else, and entry 2 keeps the end id for
                // pl_ComBlockDelete. The else's single int then points at the end, so a finished
                // true branch skips the else branch.
                ipara[0] = judge;
                ipara[1] = ids[1];
                ipara[2] = ids[2];
                pl_BlockModify(ids[0], 5002, ipara);
                ipara[0] = ids[2];
                pl_BlockModify(ids[1], 5003, ipara);
                sz = 3;
                break;
            case 3:
                ids[0] = pl_BlockCreate(5005, ipara);
                ids[1] = pl_BlockCreate(5006, ipara);
                pl_BlockLink(ids[0], ids[1]);
                ipara[0] = judge;
                ipara[1] = ids[1];

                pl_BlockModify(ids[0], 5005, ipara);

                // The loop end's int points back at the loop head, which pl_RunExcGetBlock uses to
                // repeat the body.
                ipara[0] = ids[0];

                pl_BlockModify(ids[1], 5006, ipara);

                sz = 2;
                break;
        }

        return sz;
    }

    /**
     * Deletes a judge head together with its paired blocks, found in entry 1 of its triple and,
     * for an if with else, entry 2. Their ids are read before pl_BlockDelete frees the slot; id
     * must be a judge block with a valid slot.
     */
    public static void pl_ComBlockDelete(int id)
    {
        int code = plBlocks.code[id];
        int ctype = pl_GetJudgeType(code);
        int para = plBlocks.codepara[id];
        int idThird = -1;
        int idOther = plBlocks.codecomparalist[para][1];

        if (ctype == 2)
        {
            idThird = plBlocks.codecomparalist[para][2];
        }

        pl_BlockDelete(id);
        pl_BlockDelete(idOther);
        if (idThird != -1)
        {
            pl_BlockDelete(idThird);
        }
    }

    /**
     * Names for each exc_type value set in pl_RunExcGetBlock, indexed 0 to 14.
     */
    public static String[] exctype = new String[]{"idle", "start", "msg_send", "sleep", "exc_action", "exc_sound", "exc_emoji", "if_yes", "if_no", "else", "if_end", "loop_yes", "loop_no", "loop_end", "var"};

    /**
     * Shared runtime state: pending message, posture, IR state, the main and interrupt block
     * pointers, and the variables.
     */
    public static plRunTimeStruct plRTC = new plRunTimeStruct();

    /**
     * Prepares a run: no pending message, standing posture, IR clear, no interrupt chain, the main
     * pointer at the head of the CS_MAIN segment, and all variables zero. Call it after loading
     * and before the first pl_RunExcGetBlock.
     */
    public static int pl_RunExcInit()
    {
        plRTC.pl_RunExcInteMsg = DefineConstants.PL_RUNEXC_MSG_OFF;
        plRTC.pl_RunExcStatusPosi = DefineConstants.PL_RUNEXC_POSI_STAND;
        plRTC.pl_RunExcStatusIR = 0;
        plRTC.pl_RunExcIPInterrupt = -1;
        plRTC.pl_RunExcIPMain = pl_BlockGetStart(DefineConstants.CS_MAIN);
        Arrays.fill(plRTC.pl_RUnExcVar, 0);
        return 0;
    }

    /**
     * Takes posture from status[3] and IR from status[4], then raises at most one message, in this
     * priority: a fall from standing, then status[2], status[0], status[1], then IR rising from 0
     * to 1. If none applies, any pending message is kept.
     */
    public static int pl_RunExcSetStatus(int[] status)
    {
        int bak_posi = plRTC.pl_RunExcStatusPosi;
        int bak_ir = plRTC.pl_RunExcStatusIR;
        plRTC.pl_RunExcStatusPosi = status[3];
        plRTC.pl_RunExcStatusIR = status[4];

        if (bak_posi == DefineConstants.PL_RUNEXC_POSI_STAND && plRTC.pl_RunExcStatusPosi != DefineConstants.PL_RUNEXC_POSI_STAND)
        {
            plRTC.pl_RunExcInteMsg = DefineConstants.PL_RUNEXC_MSG_FALL;
        }
        else if (status[2] != 0)
        {
            plRTC.pl_RunExcInteMsg = DefineConstants.PL_RUNEXC_MSG_KHEAD;
        }
        else if (status[0] != 0)
        {
            plRTC.pl_RunExcInteMsg = DefineConstants.PL_RUNEXC_MSG_TCHIN;
        }
        else if (status[1] != 0)
        {
            plRTC.pl_RunExcInteMsg = DefineConstants.PL_RUNEXC_MSG_TBUTT;
        }
        else if (bak_ir == 0 && plRTC.pl_RunExcStatusIR == 1)
        {
            plRTC.pl_RunExcInteMsg = DefineConstants.PL_RUNEXC_MSG_OBST;
        }
        return 0;
    }

    /**
     * Applies one event code: 1 to 3 set a message directly, 4 to 6 set posture, 7 and 8 set IR,
     * and unknown codes do nothing. Fall and obstacle messages fire only on a change, so a 5 while
     * already fallen updates the side but raises nothing.
     */
    public static int pl_RunExcSetMsg(int msg)
    {
        Log.e("msg","msg="+msg);
        int bak_posi = plRTC.pl_RunExcStatusPosi;
        int bak_ir = plRTC.pl_RunExcStatusIR;

        switch (msg)
        {
            case 1:
                plRTC.pl_RunExcInteMsg = DefineConstants.PL_RUNEXC_MSG_TCHIN;
                break;
            case 2:
                plRTC.pl_RunExcInteMsg = DefineConstants.PL_RUNEXC_MSG_TBUTT;
                break;
            case 3:
                plRTC.pl_RunExcInteMsg = DefineConstants.PL_RUNEXC_MSG_KHEAD;
                break;
            case 4:
                plRTC.pl_RunExcStatusPosi = DefineConstants.PL_RUNEXC_POSI_STAND;
                break;
            case 5:
                plRTC.pl_RunExcStatusPosi = DefineConstants.PL_RUNEXC_POSI_LFALL;
                if (bak_posi == DefineConstants.PL_RUNEXC_POSI_STAND)
                {
                    plRTC.pl_RunExcInteMsg = DefineConstants.PL_RUNEXC_MSG_FALL;
                }
                break;
            case 6:
                plRTC.pl_RunExcStatusPosi = DefineConstants.PL_RUNEXC_POSI_RFALL;
                if (bak_posi == DefineConstants.PL_RUNEXC_POSI_STAND)
                {
                    plRTC.pl_RunExcInteMsg = DefineConstants.PL_RUNEXC_MSG_FALL;
                }
                break;
            case 7:
                plRTC.pl_RunExcStatusIR = 1;
                if (bak_ir == 0)
                {
                    plRTC.pl_RunExcInteMsg = DefineConstants.PL_RUNEXC_MSG_OBST;
                }
                break;
            case 8:
                plRTC.pl_RunExcStatusIR = 0;
                break;
            default:
                break;
        }

        return 0;
    }

    /**
     * Evaluates a condition code: 6001 to 6005 test posture or IR, codes of 7000000 and up compare
     * a variable, and anything else is false.
     */
    public static boolean pl_RunExcStatusJudge(int judge)
    {
        boolean ret = false;

        System.out.printf("pl_RunExcStatusJudge judge = %d<%d,%d>\r\n", judge, plRTC.pl_RunExcStatusPosi, plRTC.pl_RunExcStatusIR);

        switch (judge)
        {
            case 6001:
                ret = plRTC.pl_RunExcStatusPosi == DefineConstants.PL_RUNEXC_POSI_STAND;
                break;
            case 6002:
                ret = plRTC.pl_RunExcStatusPosi == DefineConstants.PL_RUNEXC_POSI_LFALL;
                break;
            case 6003:
                ret = plRTC.pl_RunExcStatusPosi == DefineConstants.PL_RUNEXC_POSI_RFALL;
                break;
            case 6004:
                ret = plRTC.pl_RunExcStatusIR == 1;
                break;
            case 6005:
                ret = plRTC.pl_RunExcStatusIR == 0;
                break;
            default:
                //变量比较：变量号、比较符、目标值
                if (judge >= 7000000)
                {
                    // The code is read as decimal fields: for 7031050, vid = 703 % 100 = 3, op =
                    // 7031 % 10 = 1 and tar = 50, so it tests var[3] == 50.
                    int vid = (judge / 10000) % 100;
                    int op = (judge / 1000) % 10;
                    int tar = judge % 1000;
                    // A target above 100 names a variable instead of a number, so 102 reads
                    // var[1].
                    if (tar > 100)
                    {
                        tar = plRTC.pl_RUnExcVar[tar - 100 - 1];
                    }
                    // op 1 is ==, 2 is >=, 3 is >, 4 is <, 5 is <=; any other op leaves the result
                    // false.
                    switch (op)
                    {
                        case 1:
                            ret = plRTC.pl_RUnExcVar[vid] == tar;
                            break;
                        case 2:
                            ret = plRTC.pl_RUnExcVar[vid] >= tar;
                            break;
                        case 3:
                            ret = plRTC.pl_RUnExcVar[vid] > tar;
                            break;
                        case 4:
                            ret = plRTC.pl_RUnExcVar[vid] < tar;
                            break;
                        case 5:
                            ret = plRTC.pl_RUnExcVar[vid] <= tar;
                            break;
                    }
                }

                break;
        }

        return ret;
    }

    /**
     * Applies op to variable vid (1 assign, 2 add, 3 subtract; other ops change nothing) and
     * returns a text line through msg. A val above 100 reads a variable instead of a number, so
     * 103 reads var[3].
     */
    public static int pl_RunExcVarOp(int vid, int op, int val, RefObject<String> msg)
    {
        if (val > 100)
        {
            val = plRTC.pl_RUnExcVar[val % 100];
        }

        switch (op)
        {
            case 1:
                plRTC.pl_RUnExcVar[vid] = val;
                break;

            case 2:
                plRTC.pl_RUnExcVar[vid] += val;
                break;

            case 3:
                plRTC.pl_RUnExcVar[vid] -= val;
                break;
        }

        // The letter is vid + 'a' - 1, so vid 1 prints as a and vid 3 as c.
        String sline = String.format("var %c = %d", vid + 'a' - 1, plRTC.pl_RUnExcVar[vid]);
        msg.argValue = sline;

        return 0;
    }

    /**
     * Runs one step: picks the block to run, works out which block follows it, stores that in the
     * active pointer, and returns the chosen id, or -1 when the active chain has ended. The
     * interrupt chain takes priority; when it runs out its pointer goes back to -1, and the main
     * pointer, untouched meanwhile, resumes.
     */
    public static int pl_RunExcGetBlock(String exc)
    {
        int exc_block;

        //exctype 的下标
        int exc_type = 0;
        int exc_next = -1;

        int jjflag = 0;//已跳转到目标块时不再重定向 next

        // A pending message picks as its handler the start segment whose index equals the message
        // value. Without such a handler the message is dropped; either way it is consumed here,
        // once.
        if (plRTC.pl_RunExcInteMsg != DefineConstants.PL_RUNEXC_MSG_OFF)
        {
            int tempinter = pl_BlockGetStart(plRTC.pl_RunExcInteMsg);
            if (tempinter != -1)
            {
                plRTC.pl_RunExcIPInterrupt = tempinter;
            }
            plRTC.pl_RunExcInteMsg = DefineConstants.PL_RUNEXC_MSG_OFF;
        }

        if (plRTC.pl_RunExcIPInterrupt != -1)
        {
            exc_block = plRTC.pl_RunExcIPInterrupt;
        }
        else
        {
            exc_block = plRTC.pl_RunExcIPMain;
        }

        if (exc_block == -1)
        {
            //终止
            exc_type = 0;
        }
        else
        {
            int code = plBlocks.code[exc_block];
            int para = plBlocks.codepara[exc_block];
            int next = plBlocks.codenxt[exc_block];

            // Codes are mapped by range to exctype indexes, and a code in no range keeps exc_type
            // 0.
            if (code >= 1001 && code <= 1008)
            {
                exc_type = 1;
            }
            else if (code == 1009)
            {
                exc_type = 2;
            }
            else if (code == 1010)
            {
                exc_type = 3;
            }
            else if (code >= 2001 && code <= 2024)
            {
                exc_type = 4;
            }
            else if (code >= 3001 && code <= 3020)
            {
                exc_type = 5;
            }
            else if (code >= 4001 && code <= 4018)
            {
                exc_type = 6;
            }
            else if (code == 5001 || code == 5002)
            {
                // Entry 0 of the triple is the condition. When it is false, execution jumps to
                // entry 1, which is the end for 5001 or the else for 5002.
                if (pl_RunExcStatusJudge(plBlocks.codecomparalist[para][0]))
                {
                    exc_type = 7;
                }
                else
                {
                    exc_type = 8;
                    next = plBlocks.codecomparalist[para][1];
                    jjflag = 1;
                }
            }
            else if (code == 5003)
            {
                exc_type = 9;
            }
            else if (code == 5004)
            {
                exc_type = 10;
            }
            else if (code == 5005)
            {
                // A false loop condition jumps to the loop end, which then runs as loop_end and
                // continues past the loop.
                if (pl_RunExcStatusJudge(plBlocks.codecomparalist[para][0]))
                {
                    exc_type = 11;
                }
                else
                {
                    exc_type = 12;
                    jjflag = 1;
                    next = plBlocks.codecomparalist[para][1];
                }
            }
            else if (code == 5006)
            {
                exc_type = 13;
            }
            else if (code == DefineConstants.PL_SP_VAR_CODE)
            {
                // A variable block takes effect during this step, with its triple read as
                // variable, op and value.
                exc_type = 14;
                RefObject<String> excRef=new RefObject<>(exc);
                pl_RunExcVarOp(plBlocks.codecomparalist[para][0], plBlocks.codecomparalist[para][1], plBlocks.codecomparalist[para][2], excRef);
                exc=excRef.argValue;
            }

            // Falling through into an else or a loop end is redirected by that block's stored int:
            // to the if/else end, so the true branch skips the else branch, or to the loop head,
            // so the body repeats. For loop L, body B and end E, the block after B is E, so
            // execution returns to L; explicit jumps skip this so their targets run.
            if (next != -1 && jjflag == 0 && (plBlocks.code[next] == 5003 || plBlocks.code[next] == 5006))
            {
                next = plBlocks.codepara[next];
            }

            exc_next = next;
        }

        if (exc_type != 14)
        {
            int aa = exc_type;
            String bb = exctype[aa];
        }

        // Writes the next block back to whichever pointer this step used.
        if (plRTC.pl_RunExcIPInterrupt != -1)
        {
            plRTC.pl_RunExcIPInterrupt = exc_next;
        }
        else
        {
            plRTC.pl_RunExcIPMain = exc_next;
        }

        return exc_block;
    }

    /**
     * Only prints a marker and changes no state.
     */
    public static int pl_RunExcStop()
    {
        System.out.print("miao~\r\n");
        return 0;
    }

    /**
     * Stack of block ids that op_code_file_read1 uses to pair judge, else and end blocks; stsc_top
     * is the number of ids held.
     */
    public static int[] stsc_id = new int[128];
    public static int stsc_top = 0;

    public static void op_stsc_push(int id)
    {
        stsc_id[stsc_top++] = id;
    }

    /**
     * Returns -1 when the stack is empty.
     */
    public static int op_stsc_pop()
    {
        if (stsc_top > 0)
        {
            return stsc_id[--stsc_top];
        }
        else
        {
            return -1;
        }
    }

    /**
     * Debug dump of each occupied id below blocks_use with its links, followed by each filled
     * start segment. Single-int codes print their int; other blocks that have a slot print the
     * slot index and its triple.
     */
    public static void op_allblock_show()
    {
        int i;
        System.out.print("blocks:\r\n");
        for (i = 0; i < plBlocks.blocks_use; i++)
        {
            if (plBlocks.code[i] != -1)
            {
                System.out.printf("<%d>[%d,pre:%d,nxt:%d]", i, plBlocks.code[i], plBlocks.codepre[i], plBlocks.codenxt[i]);
                if (pl_NeedPara(plBlocks.code[i]) != 0)
                {
                    System.out.printf("(%d)", plBlocks.codepara[i]);
                }
                else if (plBlocks.codepara[i] != -1)
                {
                    System.out.printf("(%d %d %d %d) ", plBlocks.codepara[i], plBlocks.codecomparalist[plBlocks.codepara[i]][0], plBlocks.codecomparalist[plBlocks.codepara[i]][1], plBlocks.codecomparalist[plBlocks.codepara[i]][2]);
                }
                System.out.print("\r\n");
            }
        }
        System.out.print("start:\r\n");
        for (i = 0; i < DefineConstants.CS_MAX; i++)
        {
            if (plBlocks.code_start_segment[i] != -1)
            {
                System.out.printf("[%d - %d]\r\n", i, plBlocks.code_start_segment[i]);
            }
        }
    }

    public static void op_run_read_msg(int msg)
    {
        pl_RunExcSetMsg(msg);
    }

    public static void op_run_status_read(int[] status)
    {
        pl_RunExcSetStatus(status);
    }

    public static void op_code_file_read1(String codes)
    {
        int code;
        // para is not reset between lines, so entries the current line does not set keep their
        // earlier values.
        int[] para = new int[8];
        int pre, id;
        boolean end = false;
        pre = -1;

        String[] list1 = codes.split("\n");
        for (int line = 0; line < list1.length; line++)
        {
            String str = list1[line];
            String[] list2 = str.split(" ");
            // A blank line gives an empty first token and is skipped; any other token must parse
            // as an integer, or parseInt throws.
            if (list2[0].isEmpty())
            {
                continue;
            }

            code = Integer.parseInt(list2[0]);
            // A code of 0 sets pre to -1, so the next block is not linked to this chain and starts
            // a new one.
            if (code == 0)
            {
                pre = -1;
            }
            else
            {
                // Codes 2024, 4018 and 5007 take all the parameters that follow on the line; the
                // others take at most one. The else (5003) and loop end (5006) get their
                // parameters later, through stack matching.
                if (code != DefineConstants.PL_SP_MOTOR_CODE && code != DefineConstants.PL_SP_EMOJI_CODE && code != DefineConstants.PL_SP_VAR_CODE)
                {
                    if (pl_NeedPara(code) != 0 && code != 5003 &&
                            code != 5006)
                    {
                        para[0] = Integer.parseInt(list2[1]);
                    }
                    else if (code == 5001 || code == 5002 || code == 5005)
                    {
                        para[0] = Integer.parseInt(list2[1]);
                    }
                }
                else
                {
                    for (int i = 1; i < list2.length; i++)
                    {
                        para[i - 1] = Integer.parseInt(list2[i]);
                    }
                }
                id = pl_BlockCreate(code, para);
                //用栈匹配判断/循环的开始块与结束块
                switch (code)
                {
                    case 5001:
                    case 5002:
                    case 5003:
                    case 5005:
                        // If heads, if/else heads, else blocks and loop heads wait on the stack
                        // for the block that closes them.
                        op_stsc_push(id);
                        break;
                    case 5004:
                        // A 5004 closes either a plain if, by setting its false-jump to this end
                        // block, or an if/else. For an if/else it pops the else and then its 5002,
                        // points the 5002's false-jump at the else, records this end block in the
                        // 5002's third slot and points the else at this end block.
                        int link1 = op_stsc_pop();
                        if (plBlocks.code[link1] == 5001)
                        {
                            pl_ComxParaAdd(link1, 1, id, -1);
                        }
                        else if (plBlocks.code[link1] == 5003)
                        {
                            int link2 = op_stsc_pop();
                            if (plBlocks.code[link2] == 5002)
                            {
                                pl_ComxParaAdd(link2, 1, link1, -1);
                                // The slot index is read again after the pl_ComxParaAdd call,
                                // because that call reallocated link2's slot.
                                plBlocks.codecomparalist[plBlocks.codepara[link2]][2] = id;
                                pl_ComxParaAdd(link1, 3, id, -1);
                            }
                        }
                        break;
                    case 5006:
                        // A loop end pops its head, sets the head's false jump to itself and
                        // stores the head id as its own int, matching what pl_ComBlocksCreate does
                        // for type 3.
                        link1 = op_stsc_pop();
                        if (plBlocks.code[link1] == 5005)
                        {
                            pl_ComxParaAdd(link1, 1, id, -1);
                            pl_ComxParaAdd(id, 3, link1, -1);
                        }
                        break;
                }
                // Linking comes after pairing; since pre is the chain's tail, pl_BlockLink simply
                // appends the new block after it.
                if (pre != -1)
                {
                    pl_BlockLink(pre, id);
                }
                pre = id;
            }
            if (end)
            {
                return;
            }
        }
    }

}
