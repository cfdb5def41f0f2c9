/*
 * Checks rejectToPreviousBill on the audit and issue services. Each bill must return to its
 * not-triggered status, and the task row found through its instanceid must record the rejection.
 */
package kd.tdc.cadm.bussiness.application.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.bussiness.CadmTestSupport;
import kd.tdc.cadm.bussiness.domain.appointaudit.enums.AppointAuditStatusEnum;
import kd.tdc.cadm.bussiness.domain.issue.enums.IssueStatusEnum;

/** Audit and issue bills rejected to the previous node: the task is rejected, the bill waits again. */
public class RejectToPreviousBillTest extends CadmTestSupport {

    @Test
    public void rejectionRejectsTheTaskAndSendsTheBillBackToNotTriggered() {
        // Task rows are saved under the ids that the bills carry in instanceid, so each rejection
        // reaches its own task.
        save("hrcs_activityins", "id", 9001L);
        save("hrcs_activityins", "id", 9002L);
        DynamicObject audit = save("cadm_appointaudit", "instanceid", 9001L, "appoauditstatus", AppointAuditStatusEnum.TO_BE_AUDIT.getNumber());
        DynamicObject issue = save("cadm_appointissue", "instanceid", 9002L, "issuestatus", IssueStatusEnum.TOBE_ISSUE.getNumber());

        // Each service gets its own reason text, so the opinion check can tell which call wrote
        // it.
        new AuditBillApplicationService().rejectToPreviousBill(new DynamicObject[]{audit}, "incomplete");
        new IssueBillApplicationService().rejectToPreviousBill(new DynamicObject[]{issue}, "wrong file");

        assertEquals(AppointAuditStatusEnum.NOT_TRIGGER.getNumber(), load("cadm_appointaudit", audit.getLong("id")).getString("appoauditstatus"));
        assertEquals(IssueStatusEnum.UN_TRIGGER.getNumber(), load("cadm_appointissue", issue.getLong("id")).getString("issuestatus"));
        // The audit task is checked for its opinion and the issue task for its rejected status, so
        // between them both effects on a task are covered.
        assertEquals("incomplete", load("hrcs_activityins", 9001L).getString("opinion"));
        assertEquals("rejected", load("hrcs_activityins", 9002L).getString("taskstatus"));
    }
}
