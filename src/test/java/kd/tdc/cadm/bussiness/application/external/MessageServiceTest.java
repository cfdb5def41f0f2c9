/*
 * Sends two messages for the same bill under two templates, then retracts by one template. The
 * test checks that only that message leaves the sent store, while both send records remain.
 */
package kd.tdc.cadm.bussiness.application.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.tdc.cadm.bussiness.CadmTestSupport;
import kd.tdc.cadm.bussiness.application.service.MsgMaintainApplicationService;

public class MessageServiceTest extends CadmTestSupport {
    @Test
    public void sentMessagesAreRecordedAndRetractedForTheirBillAndTemplate() {
        long kept = BosMessageService.sendAndRecordMessage("url", List.of(20L), 55L, "cadm_reviewbill", "cadm_xz");
        long retracted = BosMessageService.sendAndRecordMessage("url", List.of(21L), 55L, "cadm_reviewbill", "cadm_cx");

        new MsgMaintainApplicationService().dismissingMsg(55L, "cadm_reviewbill", "cadm_cx");

        assertTrue(MessageCenterServiceHelper.SENT.containsKey(kept));
        assertEquals(1, MessageCenterServiceHelper.SENT.size());
        assertEquals(2, all("cadm_msgrecord").length);
        // The retracted message keeps its record, with status "0" and its message id.
        assertEquals(1L, List.of(all("cadm_msgrecord")).stream().filter(r -> "0".equals(r.getString("status"))
                && r.getLong("msgid") == retracted).count());
    }
}
