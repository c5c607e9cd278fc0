/*
 * The start: plays the host platform's part on the stand-in in stubs/. It saves business bills, fee bills with
 * entries and downstream bills, runs the audit check, then the un-audit checks and the un-audit service on the
 * bills that pass, and prints each bill's errors and the fee bills afterwards.
 */
package kd.tmc.fbp.example;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.feedetail.FeeDetailUnAuditService;
import kd.tmc.fbp.business.validate.common.Push2PayBillValidator;
import kd.tmc.fbp.business.validate.common.Push2RcvBillValidator;
import kd.tmc.fbp.business.validate.feedetail.FeeDetailAuditValidator;
import kd.tmc.fbp.business.validate.feedetail.FeeDetailUnAuditValidator;

public class FeeDetailExample {

    /**
     * The store and link map are static, so everything saved and pushed here is what every later
     * load and link lookup in this run finds.
     */
    public static void main(String[] args) {
        DynamicObject[] bizBills = {bill("fbp_bizbill", 1L, "BIZ-001", "C"), bill("fbp_bizbill", 2L, "BIZ-002", "C"),
                bill("fbp_bizbill", 3L, "BIZ-003", "C")};
        SaveServiceHelper.save(bizBills);
        // Each entry() call returns its fee bill, so the nested call gives FEE-011 two rows from
        // business bill 1, an audited 30 and a 20 with null status, against 70 remaining; FEE-012
        // is hand-entered with 50 audited against 40 remaining, and FEE-013 is linkgen with 10
        // audited.
        SaveServiceHelper.save(new DynamicObject[]{
                entry(entry(feeBill(11L, "FEE-011", "linkgen", "70"), 1L, "audit", "30"), 1L, null, "20"),
                entry(feeBill(12L, "FEE-012", "hand", "40"), 2L, "audit", "50"),
                entry(feeBill(13L, "FEE-013", "linkgen", "100"), 3L, "audit", "10"),
                bill("cas_paybill", 21L, "PAY-021", "B"), bill("cas_recbill", 31L, "REC-031", "G")});
        // Links BIZ-002 to pay bill 21, BIZ-001 to receipt bill 31, and fee bill 13 itself to pay
        // bill 21.
        BFTrackerServiceHelper.push("fbp_bizbill", 2L, "cas_paybill", 21L);
        BFTrackerServiceHelper.push("fbp_bizbill", 1L, "cas_recbill", 31L);
        BFTrackerServiceHelper.push("cfm_feebill", 13L, "cas_paybill", 21L);

        // Each result is a TreeMap keyed by bill number, so bills print in bill-number order and
        // bills without errors are absent.
        System.out.println("audit errors: " + check(new FeeDetailAuditValidator(), bizBills));
        System.out.println("un-audit errors: " + unAudit(bizBills));
        for (DynamicObject feeBill : BusinessDataServiceHelper.load("cfm_feebill", "billno", new QFilter[0])) {
            StringBuilder line = new StringBuilder(feeBill.getString("billno")).append(" billstatus=")
                    .append(feeBill.getString("billstatus")).append(" enpayamt=").append(feeBill.getBigDecimal("enpayamt"));
            for (DynamicObject row : feeBill.getDynamicObjectCollection("entry")) {
                // An entry with no status prints srcstatus=null.
                line.append(" [srcbillid=").append(row.getLong("srcbillid")).append(" srcstatus=").append(row.getString("srcstatus")).append(']');
            }
            System.out.println(line);
        }
    }

    /** Runs the un-audit operation as the host does: the checks, then the service on the bills that passed. */
    public static Map<String, List<String>> unAudit(DynamicObject... bills) {
        // Sorted by bill number; messages from all three checks are merged here for each bill.
        Map<String, List<String>> errors = new TreeMap<>();
        for (AbstractValidator validator : new AbstractValidator[]{new Push2PayBillValidator(), new Push2RcvBillValidator(),
                new FeeDetailUnAuditValidator()}) {
            // Each check gets a fresh validator whose error lists are copied into new lists here,
            // so a bill failing two checks keeps both messages, in validator order.
            check(validator, bills).forEach((billNo, messages) -> errors.computeIfAbsent(billNo, k -> new ArrayList<>()).addAll(messages));
        }
        // A bill passes only when no check gave its bill number any message; passing bills are
        // then picked by their id values.
        Object[] passedIds = Arrays.stream(bills).filter(b -> !errors.containsKey(b.getString("billno"))).map(b -> b.get("id")).toArray();
        FeeDetailUnAuditService service = new FeeDetailUnAuditService();
        // The entity name comes from the first bill, so an empty call throws
        // ArrayIndexOutOfBoundsException; if no bill passed, the empty in-list matches nothing and
        // the service gets an empty array. The service works on freshly loaded copies, not on the
        // bills passed in.
        service.process(BusinessDataServiceHelper.load(bills[0].getDynamicObjectType().getName(),
                String.join(",", service.getSelector()), new QFilter("id", "in", Arrays.asList(passedIds)).toArray()));
        // The errors are returned after the service has already run on the passing bills.
        return errors;
    }

    /** Runs a validator as the host does; its errors by bill number. */
    public static Map<String, List<String>> check(AbstractValidator validator, DynamicObject... bills) {
        // Each call wraps the bills anew; the validator reads them through getDataEntities().
        validator.setDataEntities(Arrays.stream(bills).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
        validator.validate();
        Map<String, List<String>> errors = new TreeMap<>();
        validator.getErrors().forEach((bill, messages) -> errors.put(bill.getDataEntity().getString("billno"), messages));
        return errors;
    }

    public static DynamicObject bill(String entityName, long id, String billNo, String billStatus) {
        DynamicObject bill = new DynamicObject(entityName);
        bill.set("id", id);
        bill.set("billno", billNo);
        bill.set("billstatus", billStatus);
        return bill;
    }

    /**
     * Fee bills start in status C; enpayamt is parsed from a string so that values like 70 stay
     * exact decimals.
     */
    public static DynamicObject feeBill(long id, String billNo, String feeSource, String enPayAmt) {
        DynamicObject feeBill = bill("cfm_feebill", id, billNo, "C");
        feeBill.set("feesource", feeSource);
        feeBill.set("enpayamt", new BigDecimal(enPayAmt));
        return feeBill;
    }

    /** Adds a fee detail entry to the fee bill and returns the fee bill. */
    public static DynamicObject entry(DynamicObject feeBill, long srcBillId, String srcStatus, String feeDetailAmt) {
        DynamicObject row = new DynamicObject("entry");
        row.set("srcbillid", srcBillId);
        row.set("srcstatus", srcStatus);
        row.set("feedetailamt", new BigDecimal(feeDetailAmt));
        // The entry collection is created on first access, so the first call on a bill starts its
        // list.
        feeBill.getDynamicObjectCollection("entry").add(row);
        // Returning the fee bill lets calls nest to add several rows to one bill.
        return feeBill;
    }
}
