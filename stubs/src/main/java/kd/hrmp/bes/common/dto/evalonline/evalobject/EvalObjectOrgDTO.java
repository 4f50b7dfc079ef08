// Stand-in for the evaluation module's evaluated org (from objinfoorgsubentry): kept as JSON on the page
// and turned into org card rows.
package kd.hrmp.bes.common.dto.evalonline.evalobject;

import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.datamodel.TableValueSetter;

public class EvalObjectOrgDTO extends EvalObjectDTO {
    public String orgname;
    public String orgnumber;
    public String subcompany;
    public String parmanageorg;

    public TableValueSetter convertEvalObjectOrgDTO2TableValueSetter(List<String> evalObjInfos) {
        TableValueSetter setter = new TableValueSetter("evalobjid", "orgname", "orgnumber", "subcompany",
                "parmanageorg", "orgscore");
        for (String info : evalObjInfos) {
            EvalObjectOrgDTO o = JSON.parseObject(info, EvalObjectOrgDTO.class);
            setter.addRow(o.getEvalObjId(), o.orgname, o.orgnumber, o.subcompany, o.parmanageorg, o.getScore());
        }
        return setter;
    }
}
