/*
 * Shows an evaluated object on the mobile object card (EvalOnlineObjectInfoMobPlugin): its evaluation
 * status and the texts of a person or an org.
 */
package kd.sihc.soeem.business.formservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Builds the text shown for an evaluated person or org and sets the evaluation status label.
 */
public class EvalViewFormService {

    /**
     * 人员信息文本字段（表头之外）
     */
    private static final String[] PER_INFO = {"gender", "age", "birthday", "orgname", "percompany", "peradminorg",
        "perposition", "perstdpos", "perjob", "cadrecategory"};

    /**
     * 组织信息文本字段（表头之外）
     */
    private static final String[] ORG_INFO = {"subcompany", "parmanageorg"};

    /**
     * 信息文本分隔符
     */
    private static final char SEPARATOR = '|';

    /**
     * 设置评价状态标签 per/org + status：B 待评价，C 已评价，D 弃权
     */
    public void setInfoStatus(IFormView view, String kind, String status) {
        // Any status other than C or D, including null, shows the pending text.
        String text;
        if (HRStringUtils.equals(status, "C")) {
            text = ResManager.loadKDString("已评价", "EvalViewFormService_1", "sihc-soeem-formplugin");
        } else if (HRStringUtils.equals(status, "D")) {
            text = ResManager.loadKDString("弃权", "EvalViewFormService_2", "sihc-soeem-formplugin");
        } else {
            text = ResManager.loadKDString("待评价", "EvalViewFormService_0", "sihc-soeem-formplugin");
        }
        // The label key is the kind plus "status", e.g. "per" gives "perstatus".
        Label label = view.getControl(kind + "status");
        label.setText(text);
    }

    /**
     * People and orgs differ only in which field list is passed to buildInfo.
     */
    public StringBuilder setPerInfoCon(DynamicObject paramDyn, List<String> displayFields) {
        return buildInfo(paramDyn, displayFields, PER_INFO);
    }

    public StringBuilder setOrgInfoCon(DynamicObject paramDyn, List<String> displayFields) {
        return buildInfo(paramDyn, displayFields, ORG_INFO);
    }

    /**
     * 可显示且有值的字段，每个后接一个分隔符
     */
    private StringBuilder buildInfo(DynamicObject paramDyn, List<String> displayFields, String[] fields) {
        // Fields follow the array order, not the order of displayFields; e.g. gender "M" and age
        // "30" displayed and birthday not displayed give "M|30|", with the trailing separator
        // kept.
        StringBuilder info = new StringBuilder();
        for (String field : fields) {
            String text = paramDyn.getString(field);
            // A null display list yields an empty text.
            if (displayFields != null && displayFields.contains(field) && HRStringUtils.isNotEmpty(text)) {
                info.append(text).append(SEPARATOR);
            }
        }
        return info;
    }
}
