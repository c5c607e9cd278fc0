package kd.tmc.fbp;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyMap;
import static java.util.Collections.singletonList;
import static java.util.Collections.singletonMap;
import static kd.tmc.fbp.example.FeeDetailExample.bill;
import static kd.tmc.fbp.example.FeeDetailExample.check;
import static kd.tmc.fbp.example.FeeDetailExample.entry;
import static kd.tmc.fbp.example.FeeDetailExample.feeBill;
import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.validate.common.Push2PayBillValidator;
import kd.tmc.fbp.business.validate.common.Push2RcvBillValidator;
import kd.tmc.fbp.business.validate.feedetail.FeeDetailAuditValidator;
import kd.tmc.fbp.business.validate.feedetail.FeeDetailUnAuditValidator;
import kd.tmc.fbp.example.FeeDetailExample;

public class FeeDetailJobsTest {
    private final DynamicObject biz1 = bill("fbp_bizbill", 1L, "BIZ-001", "C");
    private final DynamicObject biz2 = bill("fbp_bizbill", 2L, "BIZ-002", "C");

    /**
     * Without this, bills and links saved by one test would stay visible to the next.
     */
    @Before
    public void clearStandIn() {
        SaveServiceHelper.STORE.clear();
        BFTrackerServiceHelper.LINKS.clear();
    }

    private static void save(DynamicObject... bills) {
        SaveServiceHelper.save(bills);
    }

    /**
     * Reads the stored object itself, not a copy; it throws NullPointerException if nothing of
     * that entity was saved.
     */
    private static DynamicObject stored(String entityName, long id) {
        return SaveServiceHelper.STORE.get(entityName).get(id);
    }

    @Test
    public void unAuditReturnsLinkedFeeBillsAndTheirAmounts() {
        // FEE-011 (linkgen, 70 remaining) has from BIZ-001 an audited 30 and a 20 with null
        // status; FEE-012 belongs to BIZ-002 and is expected to stay untouched.
        save(biz1, entry(entry(feeBill(11L, "FEE-011", "linkgen", "70"), 1L, "audit", "30"), 1L, null, "20"),
                entry(feeBill(12L, "FEE-012", "linkgen", "5"), 2L, "audit", "5"));
        assertEquals(emptyMap(), FeeDetailExample.unAudit(biz1));
        DynamicObject fee = stored("cfm_feebill", 11L);
        assertEquals("A", fee.getString("billstatus"));
        // Only the audited row is added back: 70 + 30 = 100; the 20 with null status is not.
        assertEquals(new BigDecimal("100"), fee.getBigDecimal("enpayamt"));
        assertEquals("noaudit", fee.getDynamicObjectCollection("entry").get(0).getString("srcstatus"));
        assertEquals(null, fee.getDynamicObjectCollection("entry").get(1).getString("srcstatus"));
        DynamicObject other = stored("cfm_feebill", 12L);
        assertEquals(asList("C", new BigDecimal("5"), "audit"), asList(other.getString("billstatus"),
                other.getBigDecimal("enpayamt"), other.getDynamicObjectCollection("entry").get(0).getString("srcstatus")));
    }

    @Test
    public void auditRejectsAuditedAmountsOverTheRemainder() {
        // FEE-011 (hand, 40 remaining) has 50 audited from BIZ-001, which is over 40; FEE-012 has
        // an audited 50 against 50 remaining, equal and so not over, and its 100 is noaudit, so
        // BIZ-002 gets no message.
        save(entry(feeBill(11L, "FEE-011", "hand", "40"), 1L, "audit", "50"),
                entry(entry(feeBill(12L, "FEE-012", "hand", "50"), 2L, "audit", "50"), 2L, "noaudit", "100"));
        assertEquals(singletonMap("BIZ-001", singletonList("录入的费用金额超过关联的费用明细[FEE-011]的剩余费用金额。")),
                check(new FeeDetailAuditValidator(), biz1, biz2));
    }

    @Test
    public void unAuditCheckRejectsFeeBillsWithDownstreamBillsOrManualEntries() {
        // BIZ-001 has a linkgen fee bill pushed to a pay bill and a hand-entered row with null
        // status; BIZ-002's only row is a hand-entered audited one, which the expectation leaves
        // without a message.
        save(entry(feeBill(11L, "FEE-011", "linkgen", "10"), 1L, "audit", "10"),
                entry(feeBill(12L, "FEE-012", "hand", "10"), 1L, null, "10"),
                entry(feeBill(13L, "FEE-013", "hand", "10"), 2L, "audit", "10"));
        BFTrackerServiceHelper.push("cfm_feebill", 11L, "cas_paybill", 21L);
        assertEquals(singletonMap("BIZ-001", asList("费用单据[FEE-011]已做后续业务操作，请先处理。", "该单据已被费用单据[FEE-012]关联，请先解除关联。")),
                check(new FeeDetailUnAuditValidator(), biz1, biz2));
    }

    @Test
    public void payBillCheckListsCountedDownstreamPayBills() {
        // Pay bills in statuses B, G, F and C; the expectation lists only the B and C ones, and
        // BIZ-002's receipt bill gives no pay-bill message.
        save(bill("cas_paybill", 21L, "PAY-021", "B"), bill("cas_paybill", 22L, "PAY-022", "G"),
                bill("cas_paybill", 23L, "PAY-023", "F"), bill("cas_paybill", 24L, "PAY-024", "C"), bill("cas_recbill", 31L, "REC-031", "B"));
        for (long target : new long[]{21L, 22L, 23L, 24L}) {
            BFTrackerServiceHelper.push("fbp_bizbill", 1L, "cas_paybill", target);
        }
        BFTrackerServiceHelper.push("fbp_bizbill", 2L, "cas_recbill", 31L);
        assertEquals(singletonMap("BIZ-001", singletonList("已存在下游付款处理单据:PAY-021,PAY-024。")),
                check(new Push2PayBillValidator(), biz1, biz2));
        // A tm_businessbill linked to the status-B pay bill is expected to get no message.
        BFTrackerServiceHelper.push("tm_businessbill", 1L, "cas_paybill", 21L);
        assertEquals(emptyMap(), check(new Push2PayBillValidator(), bill("tm_businessbill", 1L, "TM-001", "C")));
    }

    @Test
    public void receiptBillCheckListsCountedDownstreamReceiptBills() {
        // Only REC-031 in status B is expected; REC-032 in G is not, and BIZ-002's pay bill plays
        // no part.
        save(bill("cas_recbill", 31L, "REC-031", "B"), bill("cas_recbill", 32L, "REC-032", "G"), bill("cas_paybill", 21L, "PAY-021", "B"));
        BFTrackerServiceHelper.push("fbp_bizbill", 1L, "cas_recbill", 31L);
        BFTrackerServiceHelper.push("fbp_bizbill", 1L, "cas_recbill", 32L);
        BFTrackerServiceHelper.push("fbp_bizbill", 2L, "cas_paybill", 21L);
        assertEquals(singletonMap("BIZ-001", singletonList("已存在下游收款处理单据:REC-031。")),
                check(new Push2RcvBillValidator(), biz1, biz2));
    }
}
