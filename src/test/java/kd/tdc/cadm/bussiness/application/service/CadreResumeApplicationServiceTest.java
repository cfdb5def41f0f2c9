/*
 * Checks how CadreResumeApplicationService.batchSave prepares resume entries before saving.
 * Entries are numbered from 1 and end dates are written as text into a change-value field. A
 * resume flagged usersaved keeps its own work entries, while its admin rights entries are still
 * renumbered.
 */
package kd.tdc.cadm.bussiness.application.service;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tdc.cadm.bussiness.CadmTestSupport;

public class CadreResumeApplicationServiceTest extends CadmTestSupport {

    /**
     * Uses midnight of the date in the system time zone, so the expected text stays on the same
     * calendar day.
     */
    private static Date day(int year, int month, int dayOfMonth) {
        return Date.from(LocalDate.of(year, month, dayOfMonth).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Gives the text form of one field for each entry. String.valueOf turns an unset value into
     * "null", and the second test compares against that.
     */
    private static List<String> column(DynamicObject resume, String entry, String field) {
        return resume.getDynamicObjectCollection(entry).stream().map(row -> String.valueOf(row.get(field))).toList();
    }

    @Test
    public void batchSaveNumbersEntriesAndWritesEndDatesAsText() {
        CadreResumeApplicationService service = new CadreResumeApplicationService();
        DynamicObject resume = service.newDynamic();
        resume.set("person", 3001L);
        DynamicObjectCollection learn = service.newEducationEntry(resume);
        // The 2019 date is expected back as "2019-07-01". Both 2999-12-31 and the work entry with
        // no date are expected as the same fixed text.
        learn.addNew().set("gradutiondate", day(2019, 7, 1));
        learn.addNew().set("gradutiondate", day(2999, 12, 31));
        resume.getDynamicObjectCollection("workentryentity").addNew();

        service.batchSave(new DynamicObject[]{resume});

        DynamicObject saved = service.queryByPersonId(3001L)[0];
        assertEquals(List.of("1", "2"), column(saved, "learnentryentity", "seq"));
        assertEquals(List.of("2019-07-01", "至今"), column(saved, "learnentryentity", "learnchangevalue"));
        assertEquals(List.of("至今"), column(saved, "workentryentity", "workchangevalue"));
    }

    @Test
    public void aUserSavedResumeKeepsItsEntriesButAdminRightsAreRenumbered() {
        DynamicObject resume = new CadreResumeApplicationService().newDynamic();
        resume.set("usersaved", true);
        // Work entry seq 5 is expected to stay 5 with its change value unset. Admin rights seq 5
        // is expected to become 1.
        resume.getDynamicObjectCollection("workentryentity").addNew().set("seq", 5);
        resume.getDynamicObjectCollection("adminorgrightentity").addNew().set("seq", 5);

        new CadreResumeApplicationService().batchSave(new DynamicObject[]{resume});

        DynamicObject saved = all("cadm_cadreresume")[0];
        assertEquals(List.of("5"), column(saved, "workentryentity", "seq"));
        assertEquals(List.of("null"), column(saved, "workentryentity", "workchangevalue"));
        assertEquals(List.of("1"), column(saved, "adminorgrightentity", "seq"));
    }
}
