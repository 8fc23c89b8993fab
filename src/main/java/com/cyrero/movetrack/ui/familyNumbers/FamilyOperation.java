/*
 * Bus event that sends a member, its list index and an action code to subscribers.
 */
package com.cyrero.movetrack.ui.familyNumbers;

public class FamilyOperation {
    public final int action;
    public FamilyNumber member;
    public final int index;

    public FamilyOperation(int index, FamilyNumber member, int action) {
        this.index = index;
        this.member = member;
        this.action = action;
    }
}
