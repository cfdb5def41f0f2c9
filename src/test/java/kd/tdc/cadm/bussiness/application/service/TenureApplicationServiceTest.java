/*
 * Checks two tenure jobs. Generating tenures without a licence must fail and change nothing.
 * Pulling dismissal relations must end tenures matched by position, by standard post, or by the
 * employee leaving, then mark those relations pulled and the dismissal bill effective. Afterwards,
 * only a held tenure whose planned end date has passed is reported as due.
 */
package kd.tdc.cadm.bussiness.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.bussiness.CadmTestSupport;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyKindEnum;
import kd.tdc.cadm.bussiness.domain.tenure.enums.TenureStatusEnum;
import kd.tdc.tdcs.common.perchange.ChangeTypeEnum;

public class TenureApplicationServiceTest extends CadmTestSupport {
    @Test
    public void tenureGenerationIsRefusedWithoutALicence() {
        DynamicObject employee = ref("hrpi_employee", 4001L);
        employee.set("person_id", 3001L);
        // An unpulled relation is saved so the test can show it stays unpulled when generation is
        // refused.
        DynamicObject relation = save("tdcs_relational", "employee", employee, "empposrel", 1L, "ispull", false);

        // Both the exact message and the empty tenure table are asserted, so a refusal must come
        // before any write.
        IllegalStateException refused = assertThrows(IllegalStateException.class,
                () -> new TenureApplicationService().generateTenure());

        assertEquals("no licence for cadm_tenure", refused.getMessage());
        assertEquals(0, all("cadm_tenure").length);
        assertEquals(false, load("tdcs_relational", relation.getLong("id")).getBoolean("ispull"));
    }

    /**
     * Saves a held tenure, status 1, with position and depemp references, and returns its id.
     */
    private static long tenure(long employee, long position, long depemp) {
        return save("cadm_tenure", "employee", employee, "position", ref("hbpm_positionhr", position),
                "depemp", ref("hrpi_depemp", depemp), "tenurestatus", "1").getLong("id");
    }

    /**
     * Reloads each tenure and returns the statuses in argument order, so the expected list lines
     * up with the ids.
     */
    private static List<String> statuses(long... tenures) {
        return Arrays.stream(tenures).mapToObj(id -> load("cadm_tenure", id).getString("tenurestatus")).toList();
    }

    @Test
    public void dismissalsEndTheDismissedPositionAndLeavingEndsEveryTenure() {
        // Employee 4001 holds positions 6001 and 6002, and only 6001 is named in a dismissal
        // relation, so 6002 must stay held.
        long dismissed = tenure(4001L, 6001L, 8001L);
        long kept = tenure(4001L, 6002L, 8002L);
        // Employee 4002 holds two tenures, and the turnover relation must end both of them, not
        // only the one at depemp 8003.
        long left1 = tenure(4002L, 6003L, 8003L);
        long left2 = tenure(4002L, 6004L, 8004L);
        // This tenure has no position and is matched only through standardpost 8005 on the second
        // relation, which uses plain ids rather than references.
        long standard = save("cadm_tenure", "employee", 4003L, "standardpost", 8005L, "tenurestatus", "1").getLong("id");
        // A planned end date at epoch is in the past. Employee 4004 has no relation, so this
        // tenure stays held and is the one expected as due.
        long due = save("cadm_tenure", "employee", 4004L, "planenddate", new Date(0L), "tenurestatus", "1").getLong("id");
        // Rows 7001 and 7003 are the empposrel targets of the two bill relations, with
        // apositiontype 1 and 3.
        save("hrpi_empposorgrel", "id", 7001L, "apositiontype", "1");
        save("hrpi_empposorgrel", "id", 7003L, "apositiontype", "3");
        save("hrpi_empposorgrel", "employee", 4002L, "depemp", ref("hrpi_depemp", 8003L), "enddate", new Date(),
                "iscurrentversion", "1", "datastatus", "1");
        // dismisseffectstatus starts at 0 and must read 1 once the bill's relations are pulled.
        long bill = save("cadm_nominatebill", "applykind", ApplyKindEnum.DISMISS.getNumber(), "dismisseffectstatus", "0").getLong("id");
        long byBill = save("tdcs_dismissrelation", "ispull", false, "employee", ref("hrpi_employee", 4001L), "empposrel", ref("hrpi_empposorgrel", 7001L),
                "position", ref("hbpm_positionhr", 6001L), "dismissbillid", bill, "variationtypeid", 1L).getLong("id");
        save("tdcs_dismissrelation", "ispull", false, "employee", 4003L, "empposrel", 7003L, "standardposition", 8005L,
                "dismissbillid", bill, "variationtypeid", 1L);
        long leave = save("tdcs_dismissrelation", "ispull", false, "employee", ref("hrpi_employee", 4002L), "empposrel", ref("hrpi_empposorgrel", 7002L),
                "variationtypeid", ChangeTypeEnum.TURNOVER.getNumber()).getLong("id");

        new TenureApplicationService().pullDismissRelationDataToInvalidTenure();

        String gone = TenureStatusEnum.LEAVE.getNumber();
        // Expected in order: 6001 ended, 6002 held, both of 4002's ended, and the standard post
        // tenure ended.
        assertEquals(List.of(gone, "1", gone, gone, gone), statuses(dismissed, kept, left1, left2, standard));
        // Of the tenures still held, only one with a planned end date that has passed is due.
        assertEquals(List.of(due), Arrays.stream(new TenureApplicationService().queryBeEffectiveData()).map(t -> t.getLong("id")).toList());
        assertEquals("1", load("cadm_nominatebill", bill).getString("dismisseffectstatus"));
        // Both the bill-linked relation and the turnover relation must be flagged as pulled.
        assertEquals(true, load("tdcs_dismissrelation", byBill).getBoolean("ispull"));
        assertEquals(true, load("tdcs_dismissrelation", leave).getBoolean("ispull"));
    }
}
