// Stand-in for the evaluation module's evaluated person (from objinfopersubentry): kept as JSON on the
// page and turned into person card rows.
package kd.hrmp.bes.common.dto.evalonline.evalobject;

import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.datamodel.TableValueSetter;

public class EvalObjectPerDTO extends EvalObjectDTO {
    public String pername;
    public String pernumber;
    public String gender;
    public Long age;
    public String peradminorg;
    public String perposition;
    public String perjob;
    public String headsculpture;

    public TableValueSetter convertEvalObjectPerDTO2TableValueSetter(List<String> evalObjInfos) {
        TableValueSetter setter = new TableValueSetter("evalobjid", "pername", "pernumber", "gender", "age",
                "peradminorg", "perposition", "perjob", "headsculpture", "perscore");
        for (String info : evalObjInfos) {
            EvalObjectPerDTO p = JSON.parseObject(info, EvalObjectPerDTO.class);
            setter.addRow(p.getEvalObjId(), p.pername, p.pernumber, p.gender, p.age, p.peradminorg, p.perposition,
                    p.perjob, p.headsculpture, p.getScore());
        }
        return setter;
    }
}
