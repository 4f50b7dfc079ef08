// Stand-in for the evaluation module's conversion of evaluated objects handed back by a custom source form:
// each map carries "evalObjType" ("1" inner person), "evalObjId" and the person's details under
// "evalObjectInfo".
package kd.hrmp.bes.business.domain.evaltask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.hrmp.bes.common.dto.evalrel.EvalObjectDto;
import kd.hrmp.bes.common.dto.evalrel.EvalObjectInfo;

public final class EvalRelationConvert {
    @SuppressWarnings("unchecked")
    public static List<EvalObjectDto> convertEvalObjMapToDto(List<Map<String, Object>> evalObjMaps) {
        List<EvalObjectDto> dtos = new ArrayList<>(evalObjMaps.size());
        for (Map<String, Object> map : evalObjMaps) {
            dtos.add(new EvalObjectDto(String.valueOf(map.get("evalObjType")), map.get("evalObjId"),
                    new EvalObjectInfo((Map<String, Object>) map.get("evalObjectInfo"))));
        }
        return dtos;
    }
}
