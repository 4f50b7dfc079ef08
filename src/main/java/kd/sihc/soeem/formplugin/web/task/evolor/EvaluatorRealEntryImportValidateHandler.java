/*
 * Checks each sheet row of the evaluator import before it is written back: the evaluated object must be
 * on the evaluator page, the evaluation body must be given when the content needs one, and the row must
 * name an inner evaluator (name and number of a primary, hired employee) or, when outer evaluators are
 * on, an outer one (name and a well formed phone that no internal person holds, a well formed mail).
 * One phone may not stand for two names, and one mail for two phones, in the sheet or among the
 * content's outsiders. Errors are reported per row to the import framework.
 */
package kd.sihc.soeem.formplugin.web.task.evolor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.business.domain.application.external.BesHRPIPersonService;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.common.validator.AbstractEntryValidator;

/**
 * 评价者导入的行校验
 */
public class EvaluatorRealEntryImportValidateHandler extends AbstractEntryValidator {

    private static final Log LOG = LogFactory.getLog(EvaluatorRealEntryImportValidateHandler.class);
    private static final String PROJECT_NAME = "sihc-soeem-formplugin";
    /**
     * Phone rule: a 1 followed by exactly ten more digits, eleven in all; a ten-digit number, one
     * starting with another digit, or one with a space or plus sign fails.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * Import options: object type, evaluation body and outer evaluator switches, the evaluated
     * object list, and the mails and phones of the content's existing outsiders.
     */
    private final JSONObject params;
    private final IFormView view;

    public EvaluatorRealEntryImportValidateHandler(JSONObject params, IFormView view) {
        this.params = params;
        this.view = view;
    }

    @Override
    public void validate(List<EntryImptBillData> rows) {
        // Codes are compared as strings and equals on a missing value gives false, so an absent
        // option means person objects, no body check and no outer columns.
        boolean isOrg = "20".equals(params.getString("evaledobjtype"));
        boolean needEvalBody = "10".equals(params.getString("evalmainbody"));
        boolean needOuter = "10".equals(params.getString("setouterevaluator"));
        // Organisation imports read another entry and other column names throughout, each chosen
        // by isOrg.
        String entryKey = isOrg ? "entryentityorg" : "entryentity";
        // Keys join name and number with "_", so a row matches only when both agree (Li and E01
        // give Li_E01); a missing list leaves the set empty and every row then fails the object
        // check.
        Set<String> evaledObjKeys = new HashSet<>();
        JSONArray evaledObjList = params.getJSONArray("evaledObjList");
        for (int i = 0; evaledObjList != null && i < evaledObjList.size(); i++) {
            JSONObject obj = evaledObjList.getJSONObject(i);
            evaledObjKeys.add(obj.getString("name") + "_" + obj.getString("number"));
        }
        // 手机号 -> 姓名，邮箱 -> 手机号：文件内及内容中已有的外部评价者
        Map<String, String> phoneNames = new HashMap<>(16);
        Map<String, String> emailPhones = new HashMap<>(16);
        JSONArray existingEmails = params.getJSONArray("existingOuterEmails");
        JSONArray existingPhones = params.getJSONArray("existingOuterPhones");
        LOG.info("EvaluatorRealEntryImportValidateHandler#validate: rows={}, page={}", rows.size(), view.getPageId());
        for (EntryImptBillData rowData : rows) {
            // Cells may sit under the entry key or directly on the row data; when the entry object
            // is absent, the whole data object is read.
            JSONObject row = rowData.getData().getJSONObject(entryKey) != null
                    ? rowData.getData().getJSONObject(entryKey) : rowData.getData();
            String objName = row.getString(isOrg ? "orgname" : "pernnametxt");
            String objNumber = row.getString(isOrg ? "orgnumber" : "pernumber");
            if (!evaledObjKeys.contains(objName + "_" + objNumber)) {
                addErrorMsg(rowData, ResManager.loadKDString("被测评对象“%1$s（%2$s）”不在当前评价内容中。",
                        "EvaluatorRealEntryImportValidateHandler_0", PROJECT_NAME, objName, objNumber));
            }
            // Only a missing body object is caught; the cell is read as a JSON object, not as
            // text.
            if (needEvalBody && row.getJSONObject(isOrg ? "evalbodyorg" : "evalbody") == null) {
                addErrorMsg(rowData, ResManager.loadKDString("请填写评价主体。",
                        "EvaluatorRealEntryImportValidateHandler_1", PROJECT_NAME));
            }
            String innerName = row.getString(isOrg ? "evaluatororgname" : "evaluatorname");
            String innerNumber = row.getString(isOrg ? "evaluatororgnumber" : "evaluatornumber");
            String prefix = isOrg ? "outerevalorg" : "outereval";
            // With outer evaluators off, both outer values stay null, so hasOuter is false and
            // filled outer columns are ignored.
            String outerName = needOuter ? row.getString(prefix + "name") : null;
            String outerPhone = needOuter ? row.getString(prefix + "phone") : null;
            // A side counts as present as soon as either of its two cells is filled, so a
            // half-filled pair gets the matching side's message instead of the missing-evaluator
            // one.
            boolean hasInner = HRStringUtils.isNotEmpty(innerName) || HRStringUtils.isNotEmpty(innerNumber);
            boolean hasOuter = HRStringUtils.isNotEmpty(outerName) || HRStringUtils.isNotEmpty(outerPhone);
            if (!hasInner && !hasOuter) {
                addErrorMsg(rowData, needOuter
                        ? ResManager.loadKDString("请填写内部评价者姓名和工号，或外部评价者姓名和手机号。",
                                "EvaluatorRealEntryImportValidateHandler_2", PROJECT_NAME)
                        : ResManager.loadKDString("请填写内部评价者姓名和工号。",
                                "EvaluatorRealEntryImportValidateHandler_3", PROJECT_NAME));
            }
            // A row may carry both kinds; each is then checked on its own and may add its own
            // errors.
            if (hasInner) {
                validateInner(rowData, innerName, innerNumber);
            }
            if (hasOuter) {
                validateOuter(rowData, outerName, outerPhone, row.getString(prefix + "email"), phoneNames, emailPhones,
                        existingEmails, existingPhones);
            }
        }
    }

    private void validateInner(EntryImptBillData rowData, String innerName, String innerNumber) {
        // The lookup runs only when both cells are filled, so a row gets at most one inner error.
        if (HRStringUtils.isEmpty(innerName) || HRStringUtils.isEmpty(innerNumber)) {
            addErrorMsg(rowData, ResManager.loadKDString("内部评价者姓名和工号须同时填写。",
                    "EvaluatorRealEntryImportValidateHandler_4", PROJECT_NAME));
        } else if (!isHiredEmployee(innerNumber)) {
            addErrorMsg(rowData, ResManager.loadKDString("工号“%s”不是在职员工。",
                    "EvaluatorRealEntryImportValidateHandler_5", PROJECT_NAME, innerNumber));
        }
    }

    /**
     * The two maps live for the whole validate call, so a clash between rows is reported on the
     * later row, never the first.
     */
    private void validateOuter(EntryImptBillData rowData, String name, String phone, String email,
                               Map<String, String> phoneNames, Map<String, String> emailPhones,
                               JSONArray existingEmails, JSONArray existingPhones) {
        // Returning here means the phone is never recorded, so this row cannot clash with later
        // rows.
        if (HRStringUtils.isEmpty(name) || HRStringUtils.isEmpty(phone)) {
            addErrorMsg(rowData, ResManager.loadKDString("外部评价者姓名和手机号须同时填写。",
                    "EvaluatorRealEntryImportValidateHandler_6", PROJECT_NAME));
            return;
        }
        // A malformed phone skips the internal person lookup; in both cases the phone is still
        // recorded below.
        if (!PHONE.matcher(phone).matches()) {
            addErrorMsg(rowData, ResManager.loadKDString("手机号码“%s”格式不正确。",
                    "EvaluatorRealEntryImportValidateHandler_7", PROJECT_NAME, phone));
        } else if (BesHRPIPersonService.checkPersonInfo(phone)) {
            addErrorMsg(rowData, ResManager.loadKDString("手机号码“%s”在内部人员系统中已存在。",
                    "EvaluatorRealEntryImportValidateHandler_8", PROJECT_NAME, phone));
        }
        // putIfAbsent keeps the first name seen for each phone: rows (phone P, name A) then (P, B)
        // reject the second row, while (P, A) twice passes.
        String knownName = phoneNames.putIfAbsent(phone, name);
        if (knownName != null && !knownName.equals(name)) {
            addErrorMsg(rowData, ResManager.loadKDString("手机号码“%s”在外部评价者中已存在。",
                    "EvaluatorRealEntryImportValidateHandler_9", PROJECT_NAME, phone));
        }
        // Mail is optional; an empty one ends the checks.
        if (HRStringUtils.isEmpty(email)) {
            return;
        }
        // A malformed mail returns before being recorded, so it cannot clash with later rows.
        if (!EMAIL.matcher(email).matches()) {
            addErrorMsg(rowData, ResManager.loadKDString("邮箱“%s”格式不正确。",
                    "EvaluatorRealEntryImportValidateHandler_10", PROJECT_NAME, email));
            return;
        }
        // The first phone seen for a mail is kept; a later row pairing that mail with another
        // phone is rejected.
        String knownPhone = emailPhones.putIfAbsent(email, phone);
        // A mail already held by the content's outsiders passes only if this row's phone is among
        // their phones too; the two lists are checked separately, so the mail and phone need not
        // belong to the same outsider.
        boolean otherOutsider = existingEmails != null && existingEmails.contains(email)
                && (existingPhones == null || !existingPhones.contains(phone));
        // && binds tighter than ||, so this reads: a clash within the sheet, or a clash with an
        // existing outsider.
        if (knownPhone != null && !knownPhone.equals(phone) || otherOutsider) {
            addErrorMsg(rowData, ResManager.loadKDString("邮箱“%s”在外部评价者中已存在。",
                    "EvaluatorRealEntryImportValidateHandler_11", PROJECT_NAME, email));
        }
    }

    /**
     * 工号对应主任职、在职的员工
     */
    private boolean isHiredEmployee(String empNumber) {
        // Step one finds the primary assignments, with status other than "2", of employees with
        // this number; step two needs a current employment relation of one of them whose labour
        // status is hired.
        DynamicObject[] assignments = new HRBaseServiceHelper("hrpi_assignment").load("id,employee.id",
                new QFilter[]{new QFilter("employee.empnumber", "=", empNumber),
                        new QFilter("isprimary", "=", "1"),
                        new QFilter("assignmentstatus", "!=", "2")});
        // A set, so several assignments of one employee give one id.
        Set<Long> employeeIds = new HashSet<>(16);
        for (DynamicObject assignment : assignments) {
            employeeIds.add(assignment.getLong("employee.id"));
        }
        // An empty id set returns false before the second query runs, which also avoids an "in"
        // filter with no values.
        return !employeeIds.isEmpty() && new HRBaseServiceHelper("hrpi_empentrel").load("id",
                new QFilter[]{new QFilter("employee.id", "in", employeeIds),
                        new QFilter("iscurrentdata", "=", "1"),
                        new QFilter("laborrelstatus.ishired", "=", "1")}).length > 0;
    }
}
