/*
 * Carries the class id, which TICManager uses as both the IM group id and the TRTC room id, plus
 * the board callback and init parameters it applies once the room is entered.
 */
package com.solbeno.tutor.core;

import com.tencent.teduboard.TEduBoardController;

public class TICClassroomOption {
    public int classId;
    public TEduBoardController.TEduBoardCallback boardCallback;
    public TEduBoardController.TEduBoardInitParam boardInitPara;
}
